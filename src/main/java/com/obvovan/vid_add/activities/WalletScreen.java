/*
 * Shows the signed-in user's coin balance and lets them either convert coins to their local
 * currency (bt1) or request a withdrawal (bt2). Startup fetches the balance and then, whether that
 * succeeds or fails, the ad settings; NextNow refuses both actions until the settings have
 * arrived. A successful conversion or withdrawal reloads the balance, which in turn fetches the
 * settings again. onResume repeats the last chosen action once when shared preferences flag a
 * watched video.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletScreen extends AppCompatActivity {

    private Dialog loader=null;
    /**
     * ldata starts as the stored login JSON and is replaced by the records of each successful
     * balance response. Later reads of user_id, country and balance then come from that server
     * object. ad_settings stays null until makeApiCall2 succeeds.
     */
    private JSONObject ldata=null,ad_settings=null;
    private TextView txt2,txt3,txt4;
    /**
     * 0 selects conversion and 1 selects withdrawal. It keeps the last button pressed so onResume
     * can repeat that action.
     */
    private int rtype=0;
    /**
     * initUI must run after ldata is parsed, because it picks the button label from the country.
     * The loader is created before makeApiCall1, which shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_screen);
        try {
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUI();
        rtype=0;
        Const.loadAd(WalletScreen.this,4);
        loader= Const.getLoader(WalletScreen.this,getString(R.string.loading));
        makeApiCall1();
    }

    /**
     * Posts user_id to the balance endpoint and shows the coin balance plus conv_balance in INR
     * when country equals Const.india, otherwise in USD. Both the success and error paths call
     * makeApiCall2, so the settings load even when the balance fails.
     */
    private void makeApiCall1() {
        try {
            loader.show();
            Map<String, String> query = new HashMap<>();
            query.put("user_id", ldata.getString("user_id"));

            ApiCall.makePost(WalletScreen.this, Const.baseUrl, Const.getBalanceUrl, query, new Response.Listener<String>() {
                public void onResponse(String response) {
                    loader.dismiss();
                    // The settings call starts before this response is parsed; a false status or a
                    // parse error still leaves the settings request running.
                    makeApiCall2();
                    try {
                        System.out.println("res--------ert--------" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        boolean status = jsonObject.getBoolean(Const.status);
                        if (status) {
                            ldata = jsonObject.getJSONObject(Const.records);
                            txt3.setText("Balance: "+ldata.getString("balance")+" Coins");

                            String curr="USD";

                            if(ldata.getString("country").equals(Const.india))
                                curr="INR";

                            txt4.setVisibility(View.VISIBLE);
                            txt4.setText(ldata.getString("conv_balance")+" "+curr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                    loader.dismiss();
                    makeApiCall2();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the conversion request and always shows the server message. A true status reloads the
     * balance, and through it the settings. A network error only refreshes the settings, so the
     * balance shown may stay stale.
     */
    private void makeApiCall3() {
        try {
            loader.show();
            Map<String, String> query = new HashMap<>();
            query.put("user_id", ldata.getString("user_id"));

            ApiCall.makePost(WalletScreen.this, Const.baseUrl, Const.convert_curr_url, query, new Response.Listener<String>() {
                public void onResponse(String response) {
                    loader.dismiss();
                    try {
                        System.out.println("res--------ert--------" + response);
                        JSONObject jsonObject = new JSONObject(response);

                        String message=jsonObject.getString(Const.message);
                        Const.showMsg(WalletScreen.this,message);

                        boolean status = jsonObject.getBoolean(Const.status);
                        if (status) {
                           makeApiCall1();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                    loader.dismiss();
                    makeApiCall2();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches ad settings with an empty query; on a true status the records become ad_settings,
     * which NextNow needs for its limits and coin prices.
     */
    private void makeApiCall2() {
        try {
            loader.show();
            Map<String, String> query = new HashMap<>();

            ApiCall.makePost(WalletScreen.this, Const.baseUrl, Const.getAdSetttingsUrl, query, new Response.Listener<String>() {
                public void onResponse(String response) {
                    loader.dismiss();
                    try {
                        System.out.println("res--------ert--------" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        boolean status = jsonObject.getBoolean(Const.status);
                        if (status) {
                           ad_settings=jsonObject.getJSONObject(Const.records);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                    loader.dismiss();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bt1's label depends on whether the country in ldata equals Const.india. If ldata is null the
     * exception skips the label but both click listeners are still set.
     */
    private void initUI()
    {
        txt2=(TextView)findViewById(R.id.txt2);
        txt3=(TextView)findViewById(R.id.txt3);
        txt4=(TextView)findViewById(R.id.txt4);
        try {

            txt2.setText(getString(R.string.conv_currency));
            if (ldata.getString("country").equals(Const.india)) {
                Button bt=(Button)findViewById(R.id.bt1);
                bt.setText(getString(R.string.convert_to_inr));
            }
            else
            {
                Button bt=(Button)findViewById(R.id.bt1);
                bt.setText(getString(R.string.convert_to_usd));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rtype=0;
                NextNow(null);
            }
        });

        findViewById(R.id.bt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rtype=1;
                NextNow(null);
            }
        });
    }

    /**
     * With no settings loaded it only shows a message. For a withdrawal (rtype 1) the balance must
     * reach min_width_amount. Otherwise the minimum is shown converted: 500 coins at a
     * coin_price_in_doller of 0.01 gives "5.00 USD", and the rupee price is used for Const.india.
     * A conversion needs a balance of at least 100, which is compared as a double, so 99.5 is
     * refused.
     */
    private void NextNow(View view)
    {
        try {
            if(ad_settings!=null)
            {
                double min_width=Double.parseDouble(ad_settings.getString("min_width_amount"));
                double curr_width=Double.parseDouble(ldata.getString("balance"));

                if(rtype==1 && curr_width<min_width)
                {
                    Double no_of_coins=Double.parseDouble(ad_settings.getString("min_width_amount"));

                    Double conv_pric1=Double.parseDouble(ad_settings.getString("coin_price_in_doller"));
                    Double conv_pric2=Double.parseDouble(ad_settings.getString("coin_price_in_rupee"));
                    String val="";
                    if(ldata.getString("country").equals(Const.india))
                    {
                        // String.format uses the default locale, so the decimal separator can be a
                        // comma on some devices.
                        val=String.format("%.2f",conv_pric2*no_of_coins)+" INR";
                    }
                    else {
                        val=String.format("%.2f",conv_pric1*no_of_coins)+" USD";
                    }
                    Const.showMsg(WalletScreen.this,getString(R.string.min_with_msg)+" "+val);

                    return;
                }

                if(rtype==0) {
                    if (Double.parseDouble(ldata.getString("balance")) >= 100) {
                        makeApiCall3();
                    } else {
                        Const.showMsg(WalletScreen.this, getString(R.string.min_conv_msg));
                    }
                }
                else
                {
                    requestWidth();
                }
            }
            else {
                Const.showMsg(WalletScreen.this,getString(R.string.fetch_dt_msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the withdrawal request, always shows the server message, and reloads the balance on a
     * true status. Unlike makeApiCall3, a network error does not refresh the settings.
     */
    private void requestWidth()
    {
        try {
            loader.show();
            Map<String, String> query = new HashMap<>();
            query.put("user_id", ldata.getString("user_id"));

            ApiCall.makePost(WalletScreen.this, Const.baseUrl, Const.reqWidthUrl, query, new Response.Listener<String>() {
                public void onResponse(String response) {
                    loader.dismiss();
                    try {
                        System.out.println("res--------ert--------" + response);
                        JSONObject jsonObject = new JSONObject(response);

                        String message=jsonObject.getString(Const.message);
                        Const.showMsg(WalletScreen.this,message);

                        boolean status = jsonObject.getBoolean(Const.status);
                        if (status) {
                           makeApiCall1();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                    loader.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is reset to "0" before acting, so a single watched video triggers one conversion or
     * withdrawal. The action repeats rtype's choice without the min_width_amount check that
     * NextNow applies to withdrawals.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            if(new MySharedPref().getData(getApplicationContext(), Const.video_watched, "0").equals("1"))
            {
                new MySharedPref().saveData(getApplicationContext(), Const.video_watched, "0");
                if(rtype==0) {
                    if (Double.parseDouble(ldata.getString("balance")) >= 100) {
                        makeApiCall3();
                    } else {
                        Const.showMsg(WalletScreen.this, getString(R.string.min_conv_msg));
                    }
                }
                else
                {
                    requestWidth();
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void BackNow(View view)
    {
        finish();
    }
}
