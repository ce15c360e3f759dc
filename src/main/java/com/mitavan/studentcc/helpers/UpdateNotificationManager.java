/*
 * Handles app-update push notifications through Firebase Cloud Messaging. A lazily created
 * singleton keeps the application context and the "firebase_messaging_prefs" preferences, and
 * builds the notification channels once. Static helpers recognize update payloads and intents,
 * clear update markers, and pick an http(s) link from message data. syncTopicsAndToken keeps the
 * update topics matched to the test opt-in and refreshes the FCM token when due. The two topic
 * listener classes write subscription results back into prefs.
 */
package com.mitavan.studentcc.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.material.checkbox.AppNotificationHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class UpdateNotificationManager {

    /**
     * Assigned once inside getInstance while holding the class lock.
     */
    public static UpdateNotificationManager instance;

    public Context context;

    /**
     * The topic listeners also write the subscribed flag here.
     */
    public SharedPreferences prefs;

    /**
     * Holds read-only views of the lists passed in.
     */
    public static final class TopicSelection {
        public final List<String> subscribeTopics;
        public final List<String> unsubscribeTopics;

        public TopicSelection(List<String> list, List<String> list2) {
            this.subscribeTopics = Collections.unmodifiableList(list);
            this.unsubscribeTopics = Collections.unmodifiableList(list2);
        }
    }

    /**
     * Clears every marker isUpdateIntent checks, so that method then returns false for this
     * intent. The action is cleared only if it is the update action, while both extras are always
     * removed. A null intent is ignored.
     */
    public static void clearUpdateAction(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if ("com.mitavan.studentcc.ACTION_APP_UPDATE".equals(action)) intent.setAction(null);
        intent.removeExtra("open_app_update");
        intent.removeExtra("force_update_check");
    }

    public static String extractUrl(Map<String, String> map) {
        if (map.isEmpty()) return null;

        for (String str : new String[]{"action_url", "url", "link", "target_url", "deep_link"}) {
            String str2 = map.get(str);
            if (str2 != null && !str2.trim().isEmpty()) {
                try {
                    String trimmed = str2.trim();

                    Uri uri = Uri.parse(trimmed);
                    String scheme = uri != null ? uri.getScheme() : new URI(trimmed).getScheme();
                    if (scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                        return str2.trim();
                    }
                } catch (Exception e) {
                    Log.w("FirebaseMessaging", "Invalid URL supplied for notification: ".concat(str2), e);
                }
            }
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Storing the
     * application context avoids holding a passed-in Activity.
     */
    public static synchronized UpdateNotificationManager getInstance(Context context) {

        if (instance == null) {
            UpdateNotificationManager updateNotificationManager = new UpdateNotificationManager();
            updateNotificationManager.context = context.getApplicationContext();
            updateNotificationManager.prefs = context.getSharedPreferences("firebase_messaging_prefs", Context.MODE_PRIVATE);

            FirebaseAnalytics.getInstance(context);

            updateNotificationManager.createNotificationChannels();
            instance = updateNotificationManager;
        }

        return instance;
    }

    /**
     * Returns true when the trimmed, lowercased type is one of three update values, or action
     * equals "open_app_update" ignoring case, or the trimmed click_action matches the update
     * action exactly. For example, {"type": " App_Update "} returns true.
     */
    public static boolean isUpdateMessage(Map<String, String> map) {
        if (map.isEmpty()) return false;
        String str = map.get("type");
        if (str != null) {
            str = str.trim().toLowerCase(Locale.ROOT);
            if ("app_update".equals(str) || "update_available".equals(str) || "update_required".equals(str)) return true;
        }
        String str2 = map.get("action");
        if (str2 != null && "open_app_update".equalsIgnoreCase(str2.trim())) return true;
        str = map.get("click_action");
        return (str == null || !"com.mitavan.studentcc.ACTION_APP_UPDATE".equals(str.trim())) ? false : true;
    }

    public static TopicSelection topicSelection(boolean z) {
        if (!"release".equalsIgnoreCase("release")) {
            return new TopicSelection(
                Collections.singletonList("update_notifications_test"),
                Collections.singletonList("update_notifications")
            );
        }

        // With the opt-in on, both update topics are subscribed and nothing is removed. Otherwise
        // only the main topic is kept and the test topic is unsubscribed.
        return z
                ? new TopicSelection(
                    Arrays.asList("update_notifications", "update_notifications_test"),
                    Collections.emptyList()
                )
                : new TopicSelection(
                    Collections.singletonList("update_notifications"),
                    Collections.singletonList("update_notifications_test")
                );
    }

    /**
     * Any one of the three signals is enough; null gives false.
     */
    public static boolean isUpdateIntent(Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        boolean b = intent.getBooleanExtra("open_app_update", false);
        boolean b2 = intent.getBooleanExtra("force_update_check", false);
        boolean z = "com.mitavan.studentcc.ACTION_APP_UPDATE".equals(action);
        return z || b || b2;
    }

    /**
     * Notification channels exist only from API 26. Each of the two channels gets a description,
     * lights and vibration before it is registered. Registering an existing channel id again is
     * allowed.
     */
    public void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel firstChannel = AppNotificationHelper.createUpdateChannel();
                AppNotificationHelper.setStudentCcDescription(firstChannel);
                AppNotificationHelper.enableLights(firstChannel);
                AppNotificationHelper.enableVibration(firstChannel);
                notificationManager.createNotificationChannel(firstChannel);

                NotificationChannel secondChannel = AppNotificationHelper.createVtopChannel();
                AppNotificationHelper.setVtopDescription(secondChannel);
                AppNotificationHelper.enableLights(secondChannel);
                AppNotificationHelper.enableVibration(secondChannel);
                notificationManager.createNotificationChannel(secondChannel);
                return;
            }
            Log.e("FirebaseMessaging", "❌ NotificationManager is null - cannot create channels");
        }
    }

    /**
     * Subscribes and reconciles topics on every call, before the token check. A successful fetch
     * repeats both steps.
     */
    public void syncTopicsAndToken() {
        FirebaseMessaging.getInstance().subscribeToTopic("update_notifications")
                .addOnCompleteListener(new TopicSubscribeListener(this, 1));
        updateTopicSubscriptions();

        SharedPreferences prefs = this.prefs;

        // The token is refreshed at most every six hours unless none is stored.
        long lastTimestamp = prefs.getLong("last_token_refresh", 0);
        long timeout = TimeUnit.HOURS.toMillis(6);
        boolean tokenMissing = TextUtils.isEmpty(prefs.getString("fcm_token", null));
        // For example, a refresh two hours ago with a token stored returns here, while seven hours
        // ago fetches. The default timestamp of 0 always fetches.
        if (System.currentTimeMillis() - lastTimestamp < timeout && !tokenMissing) return;

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w("FirebaseMessaging", "❌ Fetching FCM registration token failed", task.getException());
                return;
            }
            String token = task.getResult();
            // The token and its time go into the same file as prefs, so the next call's check sees
            // both.
            context.getSharedPreferences("firebase_messaging_prefs", Context.MODE_PRIVATE).edit().putString("fcm_token", token).putLong("last_token_refresh", System.currentTimeMillis()).apply();

            FirebaseMessaging.getInstance().subscribeToTopic("update_notifications").addOnCompleteListener(new TopicSubscribeListener(this, 1));
            updateTopicSubscriptions();
        });
    }

    public void updateTopicSubscriptions() {

        // The opt-in flag lives in a separate preferences file, and a null context counts as not
        // opted in.
        TopicSelection topicSelection = topicSelection(context != null && context.getApplicationContext().getSharedPreferences("app_update_state_prefs", Context.MODE_PRIVATE).getBoolean("test_update_notifications_opt_in", false));
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        for (String str : topicSelection.subscribeTopics) {
            // Each topic gets its own listener, and the tasks may complete in any order.
            firebaseMessaging.subscribeToTopic(str).addOnCompleteListener(new TopicUpdateListener(this, str, 0));
        }
        for (String str : topicSelection.unsubscribeTopics) {
            firebaseMessaging.unsubscribeFromTopic(str).addOnCompleteListener(new TopicUpdateListener(this, str, 1));
        }
    }
}
