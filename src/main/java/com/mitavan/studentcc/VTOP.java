/*
 * Sets up Firebase services when the app process starts and stores shared handles in static fields
 * for the rest of the app. It first makes sure the FirebaseHelper singleton exists, then gets the
 * service instances, requests the messaging token asynchronously and syncs update topics. An
 * exception in that block is only logged, so startup goes on. Crashlytics and Remote Config are
 * set up after that block either way, with a one-hour minimum fetch interval and in-code defaults
 * for flags and limits.
 */
package com.mitavan.studentcc;

import app.util.AppUtils;

import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;

import app.core.FirebaseHelper;
import app.core.MainApplication;
import com.mitavan.studentcc.helpers.RemoteConfigHelper;
import com.mitavan.studentcc.helpers.UpdateNotificationManager;

import java.util.HashMap;
import java.util.Map;

public class VTOP extends MainApplication {
    @Override
    public void onCreate() {
        // Runs the base application setup before any Firebase work below.
        super.onCreate();
        
        // Initialize Firebase Helper
        if (FirebaseHelper.instance == null) {
            // Created only when no helper was set before, so an existing instance and its fields
            // are kept.
            FirebaseHelper.instance = new FirebaseHelper();
        }
        FirebaseHelper firebaseHelper = FirebaseHelper.instance;
        try {
            // The returned instances are discarded; these calls only create the default instances
            // before first use.
            FirebaseAnalytics.getInstance(this);
            FirebaseAuth.getInstance();
            FirebaseFirestore.getInstance();
            FirebaseStorage.getInstance();
            firebaseHelper.messaging = FirebaseMessaging.getInstance();
            firebaseHelper.inAppMessaging = FirebaseInAppMessaging.getInstance();
            firebaseHelper.inAppMessaging.setAutomaticDataCollectionEnabled(true);
            // The listener runs later, possibly after onCreate returns; on failure nothing is
            // written, so any token saved earlier stays.
            firebaseHelper.messaging.getToken()
                    .addOnCompleteListener(task -> {
                        // The token is kept where the messaging service and the update notifier keep it.
                        if (task.isSuccessful()) {
                            getSharedPreferences("firebase_messaging_prefs", MODE_PRIVATE).edit().putString("fcm_token", task.getResult()).apply();
                        }
                    });
            // The update_notifications topic and the stored token are kept current from here on.
            UpdateNotificationManager.getInstance(this).syncTopicsAndToken();
        } catch (Exception e) {
            // An exception here skips the rest of the block, but Crashlytics and Remote Config
            // setup below still run.
            Log.e("FirebaseHelper", "Error initializing Firebase: " + e.getMessage());
        }
        
        // Initialize Crashlytics
        AppUtils.crashlytics = FirebaseCrashlytics.getInstance();
        AppUtils.crashlytics.setCrashlyticsCollectionEnabled(true);
        
        // Initialize Remote Config
        RemoteConfigHelper.remoteConfig = FirebaseRemoteConfig.getInstance();
        
        // Initialize Firebase Remote Config with default values
        FirebaseRemoteConfig remoteConfig = RemoteConfigHelper.remoteConfig;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600) // Cache for 1 hour
                .build();
        // Applied asynchronously and not awaited; the defaults below are set without waiting for
        // it.
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Set default values
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("show_welcome_message", true);
        defaults.put("maintenance_mode", false);
        defaults.put("maintenance_message", "App is under maintenance. Please try again later.");
        defaults.put("feature_flag_attendance", true);
        defaults.put("feature_flag_marks", true);
        defaults.put("feature_flag_timetable", true);
        defaults.put("max_sync_retries", 3L);
        defaults.put("sync_interval_minutes", 30L);
        defaults.put("show_beta_features", false);
        defaults.put("in_app_message_enabled", true);
        
        // Also asynchronous. These values are used for any key that has no fetched value.
        remoteConfig.setDefaultsAsync(defaults);
    }
}
