/*
 * Loads and saves a user's payout details: bank account fields for users whose stored country
 * equals Const.india, a PayPal id for everyone else. onCreate reads the login JSON from
 * preferences, binds five inputs and calls makeApiCall1, which sets field visibility by country
 * and prefills the fields from the server. NextNow validates only the visible fields and, when
 * online, calls makeApiCall to save. records links the two calls, since a fetched record's bank_id
 * is sent back with the save.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.Validations;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BankDetails extends AppCompatActivity {

    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    private EditText et5;

    private Dialog loader = null;
    /**
     * Login data parsed from Const.ldata; stays null if parsing fails, and each later getString on
     * it then throws into the surrounding catch.
     */
    private JSONObject ldata = null;
    /**
     * Existing bank record from makeApiCall1; null until a fetch succeeds with status true.
     */
    private JSONObject records = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_dt);
        Const.loadAd(this, 4);
        // One loader dialog shared by the fetch and the save; each request's listeners dismiss it
        // on success and on error.
        loader = Const.getLoader(this, getString(R.string.loading));
        try {

            MySharedPref ms = new MySharedPref();
            String data = ms.getData(getApplicationContext(), Const.ldata, "");

            ldata = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }


        initUI();
        makeApiCall1();
    }

    private void makeApiCall1() {
        try {
            loader.show();
            // A missing country key or a null ldata only skips the visibility change. The fetch
            // below still runs, though with a null ldata its user_id lookup throws and the outer
            // catch dismisses the loader.
            try {
                if (ldata.getString("country").equals(Const.india)) {
                    et1.setVisibility(View.VISIBLE);
                    et2.setVisibility(View.VISIBLE);
                    et3.setVisibility(View.VISIBLE);
                    et4.setVisibility(View.VISIBLE);
                    et5.setVisibility(View.VISIBLE);
                } else {
                    et1.setVisibility(View.GONE);
                    et2.setVisibility(View.GONE);
                    et3.setVisibility(View.GONE);
                    et4.setVisibility(View.GONE);
                    et5.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<>();
            map.put("user_id", ldata.getString("user_id"));

            String strUrl = Const.getBankDtUrl;
            ApiCall.makePost(BankDetails.this, Const.baseUrl, strUrl, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loader.dismiss();
                    try {

                        System.out.println("res--------ert--------" + response);

                        JSONObject jObj = new JSONObject(response);
                        // records is kept before the fields are filled, so a missing key stops the
                        // filling at that field while the save still gets the record.
                        if (jObj.getBoolean(Const.status)) {
                            records = jObj.getJSONObject(Const.records);
                            et1.setText(records.getString("acc_name"));
                            et2.setText(records.getString("acc_no"));
                            et3.setText(records.getString("acc_ifsc"));
                            et4.setText(records.getString("bank_name"));
                            et5.setText(records.getString("paypal_id"));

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
            loader.dismiss();
        }

    }

    private void initUI() {
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et4 = (EditText) findViewById(R.id.et4);
        et5 = (EditText) findViewById(R.id.et5);
    }

    public void NextNow(View v) {
        try {
            // Mirrors the visibility set in makeApiCall1: Indian users need all four bank fields,
            // others only the PayPal id. && stops at the first failing field.
            if (ldata.getString("country").equals(Const.india)) {
                if (Validations.valEdit(BankDetails.this, et1, getString(R.string.acc_name)) &&
                        Validations.valEdit(BankDetails.this, et2, getString(R.string.accno)) &&
                        Validations.valEdit(BankDetails.this, et3, getString(R.string.ifsc)) &&
                        Validations.valEdit(BankDetails.this, et4, getString(R.string.bank_name))) {

                    if (Const.isOnline(BankDetails.this)) {
                        makeApiCall();
                    }
                }
            } else {
                if (Validations.valEdit(BankDetails.this, et5, getString(R.string.paypal_id))) {

                    if (Const.isOnline(BankDetails.this)) {
                        makeApiCall();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void makeApiCall() {
        try {
            loader.show();
            Map<String, String> map = new HashMap<>();
            // All five fields are sent whatever the country, so hidden fields carry empty text or
            // the values prefilled from the fetch.
            map.put("acc_name", et1.getText().toString());
            map.put("acc_no", et2.getText().toString());
            map.put("acc_ifsc", et3.getText().toString());
            map.put("bank_name", et4.getText().toString());
            map.put("paypal_id", et5.getText().toString());
            map.put("bank_user_id", ldata.getString("user_id"));
            // With a fetched record the save includes its bank_id; without one the key is left
            // out.
            if (records != null) {
                map.put("bank_id", records.getString("bank_id"));
            }
            String strUrl = Const.addBankDtUrl;
            ApiCall.makePost(BankDetails.this, Const.baseUrl, strUrl, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loader.dismiss();
                    try {

                        System.out.println("res--------ert--------" + response);

                        JSONObject jObj = new JSONObject(response);
                        Const.showMsg(BankDetails.this, jObj.getString(Const.message));
                        // The server's message is shown either way. On success
                        // getJSONObject(Const.user_data) must find the key before finish runs; a
                        // missing key throws into the catch and keeps the screen open.
                        if (jObj.getBoolean(Const.status)) {
                            jObj.getJSONObject(Const.user_data);
                            finish();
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

    public void BackNow(View v) {
        finish();
    }

}
