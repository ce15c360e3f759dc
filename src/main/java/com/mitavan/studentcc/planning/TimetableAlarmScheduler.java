/*
 * Debounces timetable refreshes and removes dated class alarms. scheduleRefresh replaces any
 * pending StartupTask on the main-thread handler with a fresh one posted 500 ms later, so a burst
 * of calls leads to a single run. Both methods are synchronized on the class, which guards
 * pendingRefresh.
 */
package com.mitavan.studentcc.planning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.startup.StartupTask;

import com.mitavan.studentcc.receivers.TimetableNotificationReceiver;

public final class TimetableAlarmScheduler {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static StartupTask pendingRefresh;

    public static synchronized void scheduleRefresh(Context context) {
        Context appContext = context.getApplicationContext();
        if (pendingRefresh != null) {
            handler.removeCallbacks(pendingRefresh);
        }
        pendingRefresh = new StartupTask(appContext, 3);
        handler.postDelayed(pendingRefresh, 500L);
    }

    public static synchronized void cancelAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        SharedPreferences prefs = context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE);
        int legacyCount = prefs.getInt("dated_class_alarm_count", 0);
        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating an intent when no
        // match exists, so only alarms still registered are cancelled.
        int flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        // Dated class alarms use request codes starting at 100000
        for (int i = 0; i < legacyCount; i++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    100_000 + i,
                    new Intent(context, TimetableNotificationReceiver.class),
                    flags);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
        // The stored count is reset even when some of the alarms were already gone.
        prefs.edit().putInt("dated_class_alarm_count", 0).apply();
    }
}
