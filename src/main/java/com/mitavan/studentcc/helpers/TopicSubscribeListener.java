/*
 * Completion listener for a topic subscription task. Mode 0 only queries the result. Any other
 * mode casts the owner to UpdateNotificationManager, so it must be one. On success it records
 * "topic_update_notifications_subscribed" as true in that manager's preferences; on failure it
 * logs the task's exception.
 */
package com.mitavan.studentcc.helpers;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TopicSubscribeListener implements OnCompleteListener {
    public final int mode;
    public final Object owner;

    public TopicSubscribeListener(Object owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.mode) {
            case 0:
                task.isSuccessful();
                return;
            default:
                UpdateNotificationManager updateNotificationManager = (UpdateNotificationManager) this.owner;
                if (task.isSuccessful()) {
                    updateNotificationManager.prefs.edit().putBoolean("topic_update_notifications_subscribed", true).apply();
                } else {
                    Log.w("FirebaseMessaging", "Subscribe to update_notifications failed", task.getException());
                }
                return;
        }
    }
}
