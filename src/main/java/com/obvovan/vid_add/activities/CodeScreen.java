/*
 * Submits a referral code for the signed-in user. NextNow checks the field with
 * Validations.valEdit and that the device is online. makeApiCall then posts the code under
 * RefDto.ref_code with the user_id from stored login data, shows the server's message and clears
 * the field when the status is true.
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
import com.obvovan.vid_add.dto.RefDto;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.Validations;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CodeScreen extends AppCompatActivity {

    private EditText et1;

    private Dialog loader = null;
    /**
     * Parsed once in onCreate; stays null if the stored login data is not valid JSON, and
     * makeApiCall then throws on user_id.
     */
    private JSONObject ldata = null;
    private JSONObject records = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_screen);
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
        et1 = (EditText) findViewById(R.id.et1);

    }

    public void NextNow(View v) {
        if (Validations.valEdit(CodeScreen.this, et1, getString(R.string.ref_code))) {
            // An empty or invalid code, or no connection, sends nothing.
            if (Const.isOnline(CodeScreen.this)) {
                makeApiCall();
            }
        }


    }

    private void makeApiCall() {

        try {
            loader.show();
            Map<String, String> map = new HashMap<>();
            map.put(RefDto.ref_code, et1.getText().toString());
            map.put("user_id", ldata.getString("user_id"));

            String strUrl = Const.submitRefUrl;
            ApiCall.makePost(CodeScreen.this, Const.baseUrl, strUrl, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loader.dismiss();
                    try {

                        System.out.println("res--------ert--------" + response);

                        JSONObject jObj = new JSONObject(response);
                        // Shown for success and failure alike; only a successful submit clears the
                        // field, so a rejected code stays in place for editing.
                        Const.showMsg(CodeScreen.this, jObj.getString(Const.message));
                        if (jObj.getBoolean(Const.status)) {
                            et1.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                    // A network error only dismisses the loader; no message is shown.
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
