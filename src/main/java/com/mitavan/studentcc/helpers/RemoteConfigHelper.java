/*
 * Runs Firebase Remote Config fetches and reads values from it, letting concurrent callers share
 * one fetch. remoteConfig is never assigned in this class and must be set before use. Until then
 * every method logs an error and returns a fallback, and fetchConfig runs its callback
 * immediately. Callbacks queue in PENDING_CALLBACKS under LOCK, and the next fetch to complete
 * runs all of them.
 */
package com.mitavan.studentcc.helpers;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

/**
 * Helper class to handle Firebase Remote Config operations
 */
public final class RemoteConfigHelper {
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Guards both fetching and PENDING_CALLBACKS.
     */
    public static final Object LOCK = new Object();
    public static boolean fetching;
    public static final ArrayList PENDING_CALLBACKS = new ArrayList();
    
    public static void fetchConfig(boolean forceRefresh, Runnable onComplete) {
        if (remoteConfig == null) {
            Log.e("FirebaseConfigHelper", "Remote Config not initialized");
            // Without a config the callback runs synchronously on the caller's thread and is never
            // queued.
            onComplete.run();
            return;
        }

        synchronized (LOCK) {
            PENDING_CALLBACKS.add(onComplete);
            // A non-forced call made while a fetch is running only waits for that fetch. A forced
            // call always starts a new fetch, and whichever fetch finishes first drains the
            // callbacks queued for both.
            if (fetching && !forceRefresh) return;
            fetching = true;
        }

        Task<Boolean> fetch;
        if (forceRefresh) {
            // Fetch without cache expiration, then activate the fetched values.
            fetch = remoteConfig.fetch(0L).onSuccessTask(unused -> remoteConfig.activate());
        } else {
            fetch = remoteConfig.fetchAndActivate();
        }
        fetch.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public final void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    if (Boolean.TRUE.equals(task.getResult())) {
                    }
                } else {
                    // Callbacks still run after a failure, so callers go on with whatever values
                    // were already active.
                    Log.e("FirebaseConfigHelper", "Remote config fetch failed", task.getException());
                }

                ArrayList callbacks;
                synchronized (LOCK) {
                    fetching = false;
                    // The queue is copied and cleared under the lock but run outside it. A
                    // callback can then call fetchConfig again without deadlocking, and that call
                    // queues for a new round.
                    callbacks = new ArrayList(PENDING_CALLBACKS);
                    PENDING_CALLBACKS.clear();
                }
                for (Object callback : callbacks) {
                    // Each callback is isolated, so one that throws does not stop the rest.
                    try {
                        ((Runnable) callback).run();
                    } catch (Throwable e) {
                        Log.w("FirebaseConfigHelper", "Remote config callback failed", e);
                    }
                }
            }
        });
    }
    
    /**
     * Get a boolean feature flag value
     * 
     * @param flagKey The key of the boolean flag to retrieve
     * @return The boolean value of the flag, or false if not found or not initialized
     */
    public static boolean getFlag(String flagKey) {
        if (remoteConfig == null) {
            Log.e("FirebaseConfigHelper", "Remote Config not initialized");
            return false;
        }
        // A key with no value returns the library default of false.
        return remoteConfig.getBoolean(flagKey);
    }

    /**
     * Returns the minimum supported app version code from Remote Config,
     * or 0 if Remote Config is not initialized.
     */
    public static long getMinVersionCode() {
        if (remoteConfig == null) {
            Log.e("FirebaseConfigHelper", "Remote Config not initialized");
            return 0;
        }
        // Returns 0 when no value is set for this key.
        return remoteConfig.getLong("minimum_supported_version_code");
    }
}
