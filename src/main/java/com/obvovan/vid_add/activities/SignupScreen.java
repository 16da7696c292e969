/*
 * Collects a new user's details, posts them to the signup endpoint and, on success, stores the
 * returned user data and moves on to MainActivity. The mobile number comes from shared preferences
 * saved before this screen. It is shown in et1 and sent from the mob field. NextNow runs the field
 * checks in order and, when online, calls makeApiCall, whose response listener parses the JSON
 * reply. A loader dialog created in onCreate is shown for the request and dismissed in both the
 * response and error listeners.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.Validations;
import com.obvovan.vid_add.services.BgProcess;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignupScreen extends AppCompatActivity {
    private EditText et1,et2,et3,et21;
    private RadioButton et211,et212;
    private Dialog loader=null;
    /**
     * Read once in onCreate from Const.mob_details, and empty if nothing was saved there.
     */
    private String mob="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_screen);
        Const.loadAd(this,4);
        mob=new MySharedPref().getData(getApplicationContext(), Const.mob_details,"");
        loader= Const.getLoader(this,getString(R.string.loading));
        initUI();
        et1.setText(mob);
    }
    private void initUI() {
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et21 = (EditText) findViewById(R.id.et21);
        et211 = (RadioButton) findViewById(R.id.et211);
        et212 = (RadioButton) findViewById(R.id.et212);
    }

    public void NextNow(View view) {
        // The checks nest, so the first failing field stops the chain: mobile, full name, email
        // format, then age. Gender is not checked, and no request is sent when Const.isOnline
        // returns false.
        if(Validations.valEdit(this,et1,getString(R.string.mobile_number))){
            if(Validations.valEdit(this,et2,getString(R.string.full_name))){
                if(Validations.valEditEmail(this,et3,getString(R.string.email))){
                    if(Validations.valEdit(this,et21,getString(R.string.age))) {
                        if (Const.isOnline(this)) {
                            makeApiCall();
                        }
                    }
                }
            }
        }
    }

    private void makeApiCall(){
        try{
            loader.show();
            Map<String,String> dataa=new HashMap<>();
            dataa.put("name",et2.getText().toString());
            dataa.put("email",et3.getText().toString());
            // The stored mob value is sent, not the current text of et1.
            dataa.put("mobile",mob);
            dataa.put("age",et21.getText().toString());
            // If neither radio button is checked, the request has no gender key at all.
            if(et211.isChecked()){
                dataa.put("gender",Const.male);
            }else if(et212.isChecked()){
                dataa.put("gender",Const.female);
            }
            // Country is read from shared preferences and is cleared there after a successful
            // signup.
            dataa.put("country",new MySharedPref().getData(getApplicationContext(), Const.my_country,""));

            ApiCall.makePost(this, Const.baseUrl, Const.singupUrl,dataa, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    loader.dismiss();
                    try {
                        System.out.println("res--------ert--------"+res);
                        JSONObject ob=new JSONObject(res);
                        // The server message is shown whether status is true or false.
                        Const.showMsg(SignupScreen.this,ob.getString(Const.message));
                        if(ob.getBoolean(Const.status)){
                            JSONObject ldata=ob.getJSONObject(Const.user_data);
                            // On success the stored country is reset, and the user_data object is
                            // saved as JSON text under Const.ldata. SplashScreen checks the length
                            // of that value to decide whether to skip the intro, and Trans parses
                            // it for user_id.
                            new MySharedPref().saveData(getApplicationContext(), Const.my_country,"");
                            new MySharedPref().saveData(getApplicationContext(), Const.ldata,""+ldata);
                            BgProcess.pushUserUpdate(getApplicationContext());
                            startActivity(new Intent(getApplicationContext(),MainActivity.class));
                            // finish takes the signup screen off the stack, so back from
                            // MainActivity does not return here.
                            finish();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError vError) {
                    System.out.println("res--------error--------"+vError.getMessage());
                    loader.dismiss();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back leads to LoginScreen rather than to the screen below. onBackPressed also routes here
     * and passes null, which is fine because the view is not used.
     */
    public void BackNow(View view) {
        startActivity(new Intent(getApplicationContext(),LoginScreen.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        BackNow(null);
    }
}
