/*
 * Lets a signed-in user change the password. NextNow requires the old, new and repeated-new fields
 * to pass Validations.valEdit, the device to be online and the two new entries to match. Only then
 * does makeApiCall post old_password, new_password and the stored user_id, and the screen closes
 * only when the server reports success.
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

public class ChangePassword extends AppCompatActivity {

    private EditText et2;
    private EditText et3;
    private EditText et4;

    private Dialog loader;
    /**
     * Login JSON from Const.ldata; null when parsing failed, in which case makeApiCall throws on
     * user_id and reports failure.
     */
    private JSONObject ldata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_pass);
        Const.loadAd(this, 4);

        loader = Const.getLoader(this, getString(R.string.loading));

        try {

            MySharedPref ms = new MySharedPref();
            String data = ms.getData(getApplicationContext(), Const.ldata, "");

            ldata = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }


        initUI();
    }


    private void initUI() {
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et4 = (EditText) findViewById(R.id.et4);
    }

    public void NextNow(View v) {
        // && evaluates left to right, so checking stops at the first field that fails.
        if (Validations.valEdit(ChangePassword.this, et2, getString(R.string.old_pass)) &&
                Validations.valEdit(ChangePassword.this, et3, getString(R.string.new_pass)) &&
                Validations.valEdit(ChangePassword.this, et4, getString(R.string.new_pass_again))) {

            if (Const.isOnline(ChangePassword.this)) {
                // The comparison is exact and case-sensitive with no trimming, so "abc" and "abc "
                // do not match.
                if (et3.getText().toString().equals(et4.getText().toString())) {
                    makeApiCall();
                } else {
                    Const.showMsg(ChangePassword.this, getString(R.string.plz_ent_same_pass));
                }

            }
        }
    }

    private void makeApiCall() {
        try {
            loader.show();
            Map<String, String> map = new HashMap<>();
            map.put("old_password", et2.getText().toString());
            map.put("new_password", et3.getText().toString());
            map.put("user_id", ldata.getString("user_id"));

            String strUrl = Const.changePassUrl;
            ApiCall.makePost(ChangePassword.this, Const.baseUrl, strUrl, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loader.dismiss();
                    try {

                        System.out.println("stdf---------" + response);

                        JSONObject jObj = new JSONObject(response);
                        // The server's message is shown for both outcomes; only status true closes
                        // the screen.
                        Const.showMsg(ChangePassword.this, jObj.getString(Const.message));
                        if (jObj.getBoolean(Const.status)) {
                            finish();
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON or lacks message or status ends here and shows
                        // the generic pass_change_failed text.
                        e.printStackTrace();
                        Const.showMsg(ChangePassword.this, getString(R.string.pass_change_failed));
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                    loader.dismiss();
                    Const.showMsg(ChangePassword.this, getString(R.string.pass_change_failed));

                }
            });


        } catch (Exception e) {
            // Failures before the request is sent, such as a null ldata, dismiss the loader and
            // show the same generic message as a network error.
            e.printStackTrace();
            loader.dismiss();
            Const.showMsg(ChangePassword.this, getString(R.string.pass_change_failed));
        }

    }

    public void BackNow(View v) {
        finish();
    }

}
