/*
 * Stand-in for Firebase Analytics (not served here; the app has no Firebase project config):
 * events are recorded on the device, in memory and in the log, instead of being uploaded.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    /** Every event logged in this process, oldest first, as "name params". */
    public final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String event = name + " " + (params == null ? "{}" : params.toString());
        synchronized (events) {
            events.add(event);
        }
        Log.d("FirebaseAnalytics", "event " + event);
    }
}
