// Stand-in for the Firebase Auth SDK (a sign-in service): the signed-in user, known by the phone number that was verified.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
