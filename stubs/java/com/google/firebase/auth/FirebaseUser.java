// Stand-in for the Firebase Auth SDK (a sign-in service): the user a successful phone sign-in returns.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
