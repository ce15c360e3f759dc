/*
 * Stand-in for Firebase Crashlytics (the served AAR needs the app's Firebase project config and
 * Google's servers): while collection is enabled, an uncaught exception is written to the log
 * before the previous handler runs, with the custom log lines recorded before it (the last 64, as
 * Crashlytics attaches recent logs to a report); recorded non-fatal exceptions are logged the same way.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean collectionEnabled;
    private boolean handlerInstalled;
    private final ArrayDeque<String> logs = new ArrayDeque<>();

    private FirebaseCrashlytics() {}

    public synchronized void log(String message) {
        if (logs.size() == 64) logs.removeFirst();
        logs.addLast(System.currentTimeMillis() + " " + message);
    }

    public void recordException(Throwable error) {
        if (collectionEnabled && error != null) Log.w("FirebaseCrashlytics", "non-fatal" + recentLogs(), error);
    }

    private synchronized String recentLogs() {
        StringBuilder text = new StringBuilder();
        for (String line : logs) text.append('\n').append(line);
        return text.toString();
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (enabled && !handlerInstalled) {
            handlerInstalled = true;
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                if (collectionEnabled) Log.e("FirebaseCrashlytics", "crash in " + thread.getName() + recentLogs(), error);
                if (previous != null) previous.uncaughtException(thread, error);
            });
        }
    }
}
