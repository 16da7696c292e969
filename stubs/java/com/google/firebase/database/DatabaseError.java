// Stand-in for the Firebase Realtime Database SDK: the reason a listener was cancelled (the in-memory tree never cancels one).
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
