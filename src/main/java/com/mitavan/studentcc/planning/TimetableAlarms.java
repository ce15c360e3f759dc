/*
 * Handles timetable alarm housekeeping through static methods that synchronize on the class.
 * cancelDatedClassAlarms rebuilds the PendingIntents for request codes counted from 100000 up to
 * the recorded count, cancels those that exist, then resets the count. scheduleRefresh debounces
 * refresh requests on the main looper, so a burst of calls runs a single DeferredRefresh.
 */
package com.mitavan.studentcc.planning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.DeferredRefresh;

import com.mitavan.studentcc.receivers.TimetableNotificationReceiver;

/**
 * Debounces Timetable refreshes and cancels alarms for dated classes.
 */
public final class TimetableAlarms {
  private static final String PREFERENCES_NAME = "com.example.studentcc";
  private static final String COUNT_KEY = "dated_class_alarm_count";
  private static final int BASE_REQUEST_CODE = 100_000;
  private static final int REFRESH_DELAY_MS = 500;
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  public static DeferredRefresh pendingRefresh;

  /** Cancels the dated class alarms whose count is recorded in preferences. */
  public static synchronized void cancelDatedClassAlarms(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager == null) {
      return;
    }

    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    // Alarms are looked up under BASE_REQUEST_CODE + 0 up to count - 1; for example, a count of 3
    // checks codes 100000 to 100002, and a count of 0 checks none.
    int count = preferences.getInt(COUNT_KEY, 0);
    for (int i = 0; i < count; i++) {
      PendingIntent pendingIntent =
          PendingIntent.getBroadcast(
              context,
              BASE_REQUEST_CODE + i,
              new Intent(context, TimetableNotificationReceiver.class),
              PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
      if (pendingIntent != null) {
        alarmManager.cancel(pendingIntent);
        // The alarm is removed from AlarmManager and the PendingIntent itself is invalidated.
        pendingIntent.cancel();
      }
    }
    // The count is reset even when some codes had no PendingIntent; it stays unchanged when
    // AlarmManager is unavailable.
    preferences.edit().putInt(COUNT_KEY, 0).apply();
  }

  /** Coalesces rapid refresh requests into one delayed run. */
  public static synchronized void scheduleRefresh(Context context) {
    // The application context is used, so the delayed runnable does not hold on to the caller's
    // context.
    Context appContext = context.getApplicationContext();
    // Removing the previous runnable before posting restarts the 500 ms delay, so only the last
    // call in a burst runs.
    if (pendingRefresh != null) {
      mainHandler.removeCallbacks(pendingRefresh);
    }
    pendingRefresh = new DeferredRefresh(appContext, 3);
    mainHandler.postDelayed(pendingRefresh, REFRESH_DELAY_MS);
  }
}
