// Stand-in for the MesiboCall SDK (the calls service): a placed call is logged with its peer and kind; no media flows.
package com.mesibo.calls;

import android.content.Context;
import android.util.Log;

import com.mesibo.api.Mesibo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MesiboCall {

    private static final MesiboCall instance = new MesiboCall();
    /** Every call placed, as "video <address>" or "audio <address>", for a test to read. */
    public static final List<String> placedCalls = Collections.synchronizedList(new ArrayList<>());

    public static MesiboCall getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public boolean call(Context context, long callId, Mesibo.UserProfile profile, boolean video) {
        if (profile == null || !Mesibo.isStarted()) {
            Log.w("MesiboCall", "call " + callId + " not placed: calls service not started");
            return false;
        }
        String entry = (video ? "video " : "audio ") + profile.address;
        placedCalls.add(entry);
        Log.i("MesiboCall", "call " + callId + ": " + entry + " (" + profile.name + ")");
        System.out.println("MesiboCall: " + entry);
        return true;
    }
}
