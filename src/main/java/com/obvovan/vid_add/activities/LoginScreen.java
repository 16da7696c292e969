/*
 * Builds the country spinner from two parallel arrays and keeps the chosen code and number in
 * fields. SendNow fills those fields, and sendCode starts phone verification with them. The
 * callbacks close the loader and, once a code is sent, open LoginScreen1 with the verification id
 * and number parts. A static reference keeps one instance alive, and the receiver registered in
 * onCreate lets LoginScreen1 ask for a resend while this screen sits below it. onResume closes the
 * screen once a login has been saved.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.Validations;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.concurrent.TimeUnit;

/**
 * Phone number entry. Every start of this screen (first login, logout, back from the code or
 * signup screen) drops the stored login. SendNow has the code sent by phone auth and opens
 * LoginScreen1 for it; this screen stays below it and sends the code again when LoginScreen1
 * broadcasts Const.resendCode.
 */
public class LoginScreen extends AppCompatActivity {

    // the one login screen that LoginScreen1 reports back to
    private static LoginScreen shown = null;

    private Spinner spin1;
    private EditText et1;
    private Dialog loader = null;

    private String[] cnames;
    /**
     * Parallel to cnames: index i of both gives one spinner row, so index 0 reads "India (+91)".
     * Both arrays must keep the same length and order.
     */
    private final String[] codes = {"+91", "+1", "+44", "+61", "+971"};
    /**
     * Empty until the first SendNow. sendCode and onCodeSent read these three fields, so a resend
     * reuses the last number entered.
     */
    private String cc_digit = "";
    private String mobile = "";
    private String cname = "";

    private final BroadcastReceiver resendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty number means nothing was sent yet, so a resend broadcast before SendNow is
            // ignored.
            if (mobile.length() > 0) {
                sendCode();
            }
        }
    };

    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // LoginScreen1 signs in with the code the user types
            loader.dismiss();
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            loader.dismiss();
            // The loader is closed first so the user can edit the number and try again.
            Const.showMsg(LoginScreen.this, getString(R.string.login_failed));
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            loader.dismiss();
            // Every code sent, including each resend, opens a new LoginScreen1 carrying the newest
            // verificationId.
            Intent i = new Intent(getApplicationContext(), LoginScreen1.class);
            i.putExtra("verificationId", verificationId);
            i.putExtra("cc_digit", cc_digit);
            i.putExtra("mobile", mobile);
            i.putExtra("cname", cname);
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        Const.loadAd(this, 4);
        // An older login screen is finished so that only this one stays below LoginScreen1 and
        // handles resend broadcasts.
        if (shown != null) {
            shown.finish();
        }
        shown = this;
        // Clearing the login here also keeps onResume from finishing this fresh screen straight
        // away.
        new MySharedPref().saveData(getApplicationContext(), Const.ldata, "");
        loader = Const.getLoader(this, getString(R.string.loading));
        cnames = new String[]{Const.india, "United States", "United Kingdom", "Australia", "United Arab Emirates"};
        initUI();
        // The receiver stays registered until onDestroy, so it keeps working while LoginScreen1
        // covers this screen.
        registerReceiver(resendReceiver, new IntentFilter(Const.resendCode));
    }

    private void initUI() {
        spin1 = (Spinner) findViewById(R.id.spin1);
        et1 = (EditText) findViewById(R.id.et1);
        String[] items = new String[cnames.length];
        for (int i = 0; i < cnames.length; i++) {
            // For example, "United States (+1)".
            items[i] = cnames[i] + " (" + codes[i] + ")";
        }
        ArrayAdapter<String> adp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin1.setAdapter(adp);
    }

    /**
     * Back here after a login finished on LoginScreen1 (e.g. leaving MainActivity) closes this
     * screen too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty ldata means a login was saved after onCreate cleared it.
        if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0) {
            finish();
        }
    }

    /**
     * The country chosen is kept in my_country for the signup form.
     */
    public void SendNow(View v) {
        // The connection is checked only after the number passes validation. isOnline shows its
        // own message when offline.
        if (Validations.valEdit(this, et1, getString(R.string.mobile_number)) && Const.isOnline(this)) {
            // One spinner position picks the matching entry from both arrays.
            int pos = spin1.getSelectedItemPosition();
            cc_digit = codes[pos];
            cname = cnames[pos];
            mobile = et1.getText().toString().trim();
            new MySharedPref().saveData(getApplicationContext(), Const.my_country, cname);
            sendCode();
        }
    }

    private void sendCode() {
        loader.show();
        // The number is the code plus the digits, for example "+1" and "5550100" giving
        // "+15550100". The request times out after 60 seconds and is tied to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(cc_digit + mobile, 60, TimeUnit.SECONDS, this, callbacks);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(resendReceiver);
        // A newer screen has already replaced shown when its onCreate finished this one, so only
        // the current instance clears it.
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }
}
