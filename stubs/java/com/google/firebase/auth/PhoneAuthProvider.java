// Stand-in for the Firebase Auth SDK (a sign-in service): "sends" a made-up 6-digit code by writing it to the log as the SMS would read.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    /** verification id -> code, of every code sent and not yet used. */
    private static final Map<String, String> sent = new HashMap<>();
    private static String lastCode;

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        private ForceResendingToken() {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /** Sends a new code to a number in international form (+ and country code); no SMS is read back automatically. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            FirebaseException e = new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect: " + phoneNumber);
            main.post(() -> callbacks.onVerificationFailed(e));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (sent) {
            sent.put(verificationId, code);
            lastCode = code;
        }
        String sms = "SMS to " + phoneNumber + ": your verification code is " + code;
        Log.i("PhoneAuthProvider", sms);
        System.out.println(sms);
        ForceResendingToken token = new ForceResendingToken();
        main.post(() -> callbacks.onCodeSent(verificationId, token));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The SMS inbox of the stand-in: the last code sent, for a test to type in. */
    public static String lastSentCode() {
        synchronized (sent) {
            return lastCode;
        }
    }

    /** True when the code is the one sent for the verification id; the code is then used up. */
    static boolean check(PhoneAuthCredential credential) {
        synchronized (sent) {
            return sent.remove(credential.verificationId, credential.code);
        }
    }
}
