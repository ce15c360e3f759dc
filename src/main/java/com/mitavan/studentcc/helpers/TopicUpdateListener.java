/*
 * Completion listener for one topic's task: mode 0 for subscribe, any other mode for unsubscribe.
 * UpdateNotificationManager.updateTopicSubscriptions creates one per topic. On success it writes
 * the manager's subscribed flag only for exactly "update_notifications": true after subscribing,
 * false after unsubscribing. Other topics change nothing. On failure it logs a warning naming the
 * topic. Callbacks arrive asynchronously, so the flag reflects whichever task for that topic
 * finished last.
 */
package com.mitavan.studentcc.helpers;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TopicUpdateListener implements OnCompleteListener {
    public final int mode;
    public final UpdateNotificationManager owner;
    public final String topic;

    public TopicUpdateListener(UpdateNotificationManager updateNotificationManager, String str, int i) {
        this.mode = i;
        this.owner = updateNotificationManager;
        this.topic = str;
    }

    @Override
    public final void onComplete(Task task) {
        int i = this.mode;
        String str = this.topic;
        UpdateNotificationManager updateNotificationManager = this.owner;
        switch (i) {
            case 0:
                if (task.isSuccessful()) {
                    if ("update_notifications".equals(str)) {
                        updateNotificationManager.prefs.edit().putBoolean("topic_update_notifications_subscribed", true).apply();
                    }
                } else {
                    Log.w("FirebaseMessaging", "Subscribe to " + str + " failed", task.getException());
                }
                return;
            default:
                if (task.isSuccessful()) {
                    if ("update_notifications".equals(str)) {
                        updateNotificationManager.prefs.edit().putBoolean("topic_update_notifications_subscribed", false).apply();
                    }
                } else {
                    Log.w("FirebaseMessaging", "Unsubscribe from " + str + " failed", task.getException());
                }
                return;
        }
    }
}
