// Stand-in for the Firebase Auth SDK (a sign-in service): phone sign-in checked against the codes that PhoneAuthProvider sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Succeeds when the credential's code is the one sent for its verification id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (!PhoneAuthProvider.check(credential)) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is invalid for this verification id."));
        } else {
            source.setResult(new AuthResult(new FirebaseUser()));
        }
        return source.getTask();
    }

    /** The stand-in keeps no signed-in session, so there is nothing to end. */
    public void signOut() {
    }
}
