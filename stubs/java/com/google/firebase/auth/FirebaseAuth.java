// Stand-in for the Firebase Auth SDK (a sign-in service): phone sign-in checked against the codes that PhoneAuthProvider sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Succeeds when the credential's code is the one sent for its verification id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = PhoneAuthProvider.check(credential);
        if (phone == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is invalid for this verification id."));
        } else {
            synchronized (this) {
                currentUser = new FirebaseUser(phone);
            }
            source.setResult(new AuthResult(currentUser));
        }
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
