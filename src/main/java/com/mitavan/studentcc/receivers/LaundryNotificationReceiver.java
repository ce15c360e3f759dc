/*
 * Decides once per alarm whether to post a laundry reminder and posts it. onReceive does the cheap
 * preference checks on the main thread, then hands the schedule lookup to a background thread
 * while goAsync keeps the broadcast open. notify builds the channel where Android needs one, picks
 * the text for today or tomorrow and posts under one fixed id.
 */
package com.mitavan.studentcc.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.android.material.checkbox.AppNotificationHelper;
import com.mitavan.studentcc.activities.LauncherActivity;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.HostelDataHelper;

import tk.fenrenix.vtopchennai.R;

/**
 * The daily laundry reminder (alarm request code 2011, set at sign-in and after boot). Only a
 * signed-in hosteller is told, and only on the day before and the day of the room's laundry day;
 * the lookup runs off the main thread.
 */
public final class LaundryNotificationReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 2012;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        // The flag is written by VTOPService.onLoginResult and cleared by its checkSession, so
        // signed-out users get nothing.
        if (!AppHelper.getAppPrefs(app).getBoolean("isVTOPSignedIn", false)) return;
        SharedPreferences prefs = AppHelper.getCredentialPrefs(app);
        // When credential preferences can't be had, the student type and room are read from the
        // app preferences instead.
        if (prefs == null) prefs = AppHelper.getAppPrefs(app);
        if (!"hosteller".equals(prefs.getString("student_type", ""))) return;
        String block = prefs.getString("hostel_block", "");
        String room = prefs.getString("room_number", "");
        // goAsync keeps the receiver alive after onReceive returns; finish() in the finally block
        // releases it even when the lookup throws.
        PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                int days = HostelDataHelper.getInstance(app).getDaysUntilLaundry(block, room);
                // 0 means today and 1 tomorrow; any other count, negative ones included, posts
                // nothing.
                if (days == 0 || days == 1) notify(app, days, room);
            } catch (Exception ignored) {
                // No schedule stored: nothing to remind of.
            } finally {
                pending.finish();
            }
        }, "StudentCC-laundry").start();
    }

    public static void notify(Context context, int daysUntil, String room) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(AppNotificationHelper.createLaundryChannel());
        }
        String text = daysUntil == 0 ? "Your laundry is scheduled today for room " + room
                : "Your laundry is tomorrow (Room " + room + ")";
        // One request code with FLAG_UPDATE_CURRENT reuses the same pending intent on every
        // reminder.
        PendingIntent open = PendingIntent.getActivity(context, 2011, new Intent(context, LauncherActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "laundry_notifications")
                .setSmallIcon(R.drawable.ic_update_available)
                .setContentTitle("Laundry Reminder")
                .setContentText(text)
                .setContentIntent(open)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        // The fixed id replaces yesterday's reminder instead of stacking a second one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
