/*
 * Stand-in for Firebase Crashlytics (the served AAR needs the app's Firebase project config and
 * Google's servers): while collection is enabled, an uncaught exception is written to the log
 * before the previous handler runs.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean collectionEnabled;
    private boolean handlerInstalled;

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (enabled && !handlerInstalled) {
            handlerInstalled = true;
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                if (collectionEnabled) Log.e("FirebaseCrashlytics", "crash in " + thread.getName(), error);
                if (previous != null) previous.uncaughtException(thread, error);
            });
        }
    }
}
