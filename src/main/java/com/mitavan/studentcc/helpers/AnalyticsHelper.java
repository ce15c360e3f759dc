/*
 * Holds one lazily created Firebase Analytics instance and sends "tab_switch" events that carry
 * the tab name. logTabSwitch creates the instance on first use, so initAnalytics does not have to
 * be called beforehand.
 */
package com.mitavan.studentcc.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitavan.studentcc.activities.MainActivity;

public final class AnalyticsHelper {
    
    public static FirebaseAnalytics analytics;
    
    /**
     * Initialize Firebase Analytics if not yet initialized
     */
    public static void initAnalytics(Context context) {
        // Only the first call's context is used; later calls keep the existing instance.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }
    
    /**
     * Log a custom event for tab switches
     * @param activity The activity context
     * @param tabName The name of the tab being switched to
     */
    public static void logTabSwitch(MainActivity activity, String tabName) {
        if (analytics == null) {
            initAnalytics(activity);
        }
        
        Bundle params = new Bundle();
        // The same tab name is sent under both tab_name and item_name.
        params.putString("tab_name", tabName);
        params.putString("item_name", tabName);
        
        analytics.logEvent("tab_switch", params);
    }
}
