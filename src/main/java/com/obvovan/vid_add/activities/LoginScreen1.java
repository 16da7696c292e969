/*
 * Takes the six-digit code from a phone-number sign-in, checks it with Firebase, and then asks the
 * app server whether that number already has an account. The verification id, country code digits
 * and number come in as intent extras. Six one-character boxes move focus forward and back as
 * digits are typed or deleted. NextNow joins the digits into a PhoneAuthCredential and passes it
 * to signInWithPhoneAuthCredential, which calls checkUser on success. A known number goes to
 * MainActivity with the returned user data saved, an unknown one goes to SignupScreen, and a
 * rejected code broadcasts Const.resendCode and closes this screen.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.Validations;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginScreen1 extends AppCompatActivity {

    private static final String EXTRA_SIGNED_IN_CONFIG = "extra_signed_in_config";

    /**
     * Issued when the code was sent, and combined with the typed digits to build the credential.
     */
    private String verificationId;
    private Dialog loader = null;

    private FirebaseAuth mAuth;
    /**
     * Kept between taps of Next; NextNow builds it only while it is null, and a failed sign-in
     * sets it back to null.
     */
    private PhoneAuthCredential credential;
    private OnCompleteListener<AuthResult> listner;

    private EditText codeDigit1;
    private EditText codeDigit2;
    private EditText codeDigit3;
    private EditText codeDigit4;
    private EditText codeDigit5;
    private EditText codeDigit6;


    /**
     * Country code digits, joined straight onto mobile1 for display, storage and the server
     * lookup; for example "91" and "9876543210" give "919876543210".
     */
    private String cc_digit1;
    private String mobile1;
    private String cname;

    private final Handler handler = new Handler();
    private TextView txt2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen1);
        Const.loadAd(this, 4);

        loader = Const.getLoader(LoginScreen1.this, getString(R.string.loading));

        mAuth = FirebaseAuth.getInstance();

        // All four extras are read from the intent without null checks, so the launching screen
        // has to supply them.
        verificationId = getIntent().getExtras().getString("verificationId");
        cc_digit1 = getIntent().getExtras().getString("cc_digit");
        mobile1 = getIntent().getExtras().getString("mobile");
        cname = getIntent().getExtras().getString("cname");

        initUI();
        // Shows the joined number the code was sent to.
        txt2.setText(cc_digit1+mobile1);
        editListner();
    }

    /**
     * Gives every box a watcher that reads the box's own length after each change. A non-empty box
     * passes focus to the next box, and an emptied box passes it back to the previous one.
     */
    private void editListner() {
        codeDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len1 = codeDigit1.getText().toString().length();
                // The first box only moves forward, because there is no box before it.
                if (len1 >= 1) {
                    codeDigit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        codeDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len1 = codeDigit2.getText().toString().length();
                if (len1 >= 1) {
                    codeDigit3.requestFocus();
                } else {
                    codeDigit1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len1 = codeDigit3.getText().toString().length();
                // For example, typing "4" into box 3 moves focus to box 4, and deleting it moves
                // focus back to box 2.
                if (len1 >= 1) {
                    codeDigit4.requestFocus();
                } else {
                    codeDigit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len1 = codeDigit4.getText().toString().length();
                if (len1 >= 1) {
                    codeDigit5.requestFocus();
                } else {
                    codeDigit3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeDigit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len1 = codeDigit5.getText().toString().length();
                if (len1 >= 1) {
                    codeDigit6.requestFocus();
                } else {
                    codeDigit4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeDigit6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len1 = codeDigit6.getText().toString().length();
                // The last box only moves back when it is emptied; filling it keeps focus so Next
                // can be pressed.
                if (len1 < 1) {
                    codeDigit5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initUI() {
        codeDigit1 = findViewById(R.id.et1);
        codeDigit2 = findViewById(R.id.et2);
        codeDigit3 = findViewById(R.id.et3);
        codeDigit4 = findViewById(R.id.et4);
        codeDigit5 = findViewById(R.id.et5);
        codeDigit6 = findViewById(R.id.et6);
        txt2 = findViewById(R.id.txt2);
    }

    public void NextNow(View vv) {
        // The && chain stops at the first box that fails Validations.valEdit, so only that box is
        // reported.
        if (Validations.valEdit(this, codeDigit1, getString(R.string.veryfication_code)) &&
                Validations.valEdit(this, codeDigit2, getString(R.string.veryfication_code)) &&
                Validations.valEdit(this, codeDigit3, getString(R.string.veryfication_code)) &&
                Validations.valEdit(this, codeDigit4, getString(R.string.veryfication_code)) &&
                Validations.valEdit(this, codeDigit5, getString(R.string.veryfication_code)) &&
                Validations.valEdit(this, codeDigit6, getString(R.string.veryfication_code))) {
            // Reuses an existing credential, for example when Firebase accepted the code but
            // checkUser then failed on the network and the user presses Next again.
            if (credential == null) {
                // The six boxes are concatenated in order, so boxes holding 1,2,3,4,5,6 give the
                // code "123456".
                String code = codeDigit1.getText().toString().trim();
                code = code + codeDigit2.getText().toString().trim();
                code = code + codeDigit3.getText().toString().trim();
                code = code + codeDigit4.getText().toString().trim();
                code = code + codeDigit5.getText().toString().trim();
                code = code + codeDigit6.getText().toString().trim();

                credential = PhoneAuthProvider.getCredential(verificationId, code.trim());
            }

            loader.show();
            signInWithPhoneAuthCredential(credential);
        }
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        // Drops any Firebase user already signed in before this credential is tried.
        mAuth.signOut();
        listner = new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    loader.dismiss();
                    // If the result has no user, the loader is closed and the screen stays as it
                    // is.
                    if (task.getResult().getUser() != null) {
                        try {
                            // The joined number is saved under Const.mob_details before the server
                            // lookup.
                            new MySharedPref().saveData(getApplicationContext(), Const.mob_details, cc_digit1 + mobile1);
                            checkUser();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached if saving the number or starting checkUser throws: a new
                            // code is requested and this screen closes.
                            sendBroadcast(new Intent(Const.resendCode));
                            finish();
                        }
                    }
                } else {
                    loader.dismiss();
                    // The next attempt builds its credential from the code boxes as they are then.
                    LoginScreen1.this.credential = null;
                    // Other failures, such as network errors, leave the user here to try again;
                    // only a rejected code triggers a resend.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        sendBroadcast(new Intent(Const.resendCode));
                        finish();
                    }
                }
            }
        };
        // Passing the activity scopes the completion listener to this screen's lifecycle.
        mAuth.signInWithCredential(credential).addOnCompleteListener(LoginScreen1.this, listner);
    }

    private void checkUser() {
        try {
            loader.show();

            Map<String, String> map = new HashMap<>();
            // The server finds the account by the same joined string that was shown and saved, for
            // example "919876543210".
            map.put("mobile", cc_digit1 + mobile1);

            ApiCall.makePost(this, Const.baseUrl, Const.loginUrl, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loader.dismiss();

                    try {
                        System.out.println("res--------ert--------" + response);
                        JSONObject obj = new JSONObject(response);
                        // A true status means the number is registered; a false status, or a
                        // response that cannot be parsed (handled in the catch below), sends the
                        // user to SignupScreen.
                        if (obj.getBoolean(Const.status)) {
                            new MySharedPref().saveData(getApplicationContext(), Const.my_country, "");
                            Const.showMsg(LoginScreen1.this, obj.getString(Const.message));

                            JSONObject user_data = obj.getJSONObject(Const.user_data);
                            // The user object is stored as JSON text under Const.ldata, where
                            // screens such as FollowScreen read user_id from it.
                            new MySharedPref().saveData(getApplicationContext(), Const.ldata, "" + user_data);
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        } else {
                            startActivity(new Intent(getApplicationContext(), SignupScreen.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(getApplicationContext(), SignupScreen.class));
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The lookup failed, so whether the number is registered is unknown: the user
                    // is told so and stays on this screen.
                    loader.dismiss();
                    Const.showMsg(LoginScreen1.this, getString(R.string.login_check_failed));
                }
            });
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to LoginScreen explicitly instead of returning through the back stack, and closes this
     * screen.
     */
    public void BackNow(View vv) {
        startActivity(new Intent(getApplicationContext(), LoginScreen.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back action follows the same route as the on-screen back control.
        BackNow(null);
    }

}
