// Stand-in for the Mesibo messaging SDK (the calls service): keeps the session state that ChatScreen sets up; no connection is made.
package com.mesibo.api;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

public class Mesibo {

    private static final Mesibo instance = new Mesibo();
    private static final SecureRandom random = new SecureRandom();
    private static String accessToken;
    private static boolean started;

    public static class UserProfile {
        public String name;
        public String address;
    }

    public static Mesibo getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public static void addListener(Object listener) {
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void start() {
        started = accessToken != null && !accessToken.isEmpty();
        Log.i("Mesibo", started ? "started" : "not started: no access token");
    }

    /** True once start() ran with an access token. */
    public static boolean isStarted() {
        return started;
    }

    public static long random() {
        return random.nextLong() & Long.MAX_VALUE;
    }
}
