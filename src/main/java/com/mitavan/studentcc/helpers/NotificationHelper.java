package com.mitavan.studentcc.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.google.android.material.checkbox.AppNotificationHelper;
import com.google.android.material.color.MaterialColors;

import tk.fenrenix.vtopchennai.R;

/**
 * A context for posting the class notifications: constructing it makes sure the "upcoming" and
 * "ongoing" channels exist (API 26+; creating an existing channel keeps the user's settings for
 * it), and it hands out the NotificationManager and the app theme's colours. ReminderTask uses it
 * as the Context of its intents, drawables and builders.
 */
public class NotificationHelper extends ContextWrapper {
    public final NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            // A class about to start may sound and light up, and shows on the lock screen.
            NotificationChannel upcoming = AppNotificationHelper.createUpcomingChannel();
            AppNotificationHelper.enableLights(upcoming);
            AppNotificationHelper.enableVibration(upcoming);
            AppNotificationHelper.makeChannelLockscreenPublic(upcoming);
            manager.createNotificationChannel(upcoming);
            // The class in progress replaces it under the same id, quietly.
            NotificationChannel ongoing = AppNotificationHelper.createOngoingChannel();
            AppNotificationHelper.disableVibration(ongoing);
            AppNotificationHelper.makeChannelLockscreenPublic(ongoing);
            manager.createNotificationChannel(ongoing);
        }
    }

    public NotificationManager getManager() {
        return manager;
    }

    /**
     * The theme's colorPrimary (true: the notification's accent colour) or colorSecondary (false:
     * the tint of its large icon); grey if the theme defines neither.
     */
    public int themeColor(boolean primary) {
        return MaterialColors.getColor(this, primary ? R.attr.colorPrimary : R.attr.colorSecondary, Color.GRAY);
    }
}
