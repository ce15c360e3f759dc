/*
 * Renders the home-screen attendance widget. updateWidget builds a RemoteViews whose taps open
 * MainActivity on the attendance tab. It then sums attended and total classes across every
 * Attendance row and shows the overall percentage, or a placeholder when there is nothing to count
 * or loading fails. onUpdate and refreshAll never draw directly: each runs updateWidget on the IO
 * scheduler, so the per-widget work runs off the caller's thread. onUpdate also holds the
 * broadcast open with goAsync and finishes it when the work ends.
 */
package com.mitavan.studentcc.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.Attendance;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

public class AttendanceWidget extends AppWidgetProvider {

    private static final String TAG = "AttendanceWidget";
    public static final int DEFAULT_VALUE = 0;
    public static final int PLACEHOLDER_ID = DEFAULT_VALUE;

    /**
     * Builds and pushes the complete view for one widget ID, so it must be called once per ID; the
     * database read happens on the calling thread.
     */
    public static void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
        // Create RemoteViews object for widget layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        // 1. Set up click intents to open the MainActivity with the Attendance tab active
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("target_tab", "attendance");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using the widget ID as the request code keeps one PendingIntent per widget instance;
        // with FLAG_UPDATE_CURRENT, a shared code would reuse and overwrite a single PendingIntent
        // for all widgets.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The same PendingIntent goes on the container and on each text view, so a tap anywhere on
        // the widget opens the attendance tab even where a child view would otherwise take the
        // click.
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_title, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_percentage, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_status, pendingIntent);

        // 2. Fetch overall attendance percentage from the database synchronously
        try {
            AppDatabase database = AppDatabase.getInstance(context);
            List<Attendance> attendanceList = (List<Attendance>) database.attendanceDao().getAll().blockingGet();

            // A null or empty list skips the summing and shows No Data.
            if (attendanceList != null && !attendanceList.isEmpty()) {
                int totalAttended = 0;
                int totalClasses = 0;

                for (Attendance a : attendanceList) {
                    // A row missing either count is skipped whole, so a single null never
                    // unbalances the two sums.
                    if (a.attended != null && a.total != null) {
                        totalAttended += a.attended;
                        totalClasses += a.total;
                    }
                }

                // Guards the division: when rows exist but every total is zero, the widget shows
                // No Data instead of NaN.
                if (totalClasses > 0) {
                    // Example: 45 of 50 plus 30 of 40 gives 75 / 90 * 100 = 83.33, formatted with
                    // Locale.US as "83.3%", so the decimal separator is a dot on every device.
                    float overallPercentage = ((float) totalAttended / totalClasses) * 100f;
                    views.setTextViewText(R.id.widget_percentage, String.format(Locale.US, "%.1f%%", overallPercentage));
                    views.setTextViewText(R.id.widget_status, "Overall Attendance");
                } else {
                    views.setTextViewText(R.id.widget_percentage, "--%");
                    views.setTextViewText(R.id.widget_status, "No Data");
                }
            } else {
                views.setTextViewText(R.id.widget_percentage, "--%");
                views.setTextViewText(R.id.widget_status, "No Data");
            }
        } catch (Throwable ignored) {
            // Any failure, including one thrown by getInstance or the DAO, leaves a Sync Needed
            // placeholder instead of stale numbers, and the update below still runs.
            Log.w(TAG, "Error loading attendance for widget", ignored);
            views.setTextViewText(R.id.widget_percentage, "--%");
            views.setTextViewText(R.id.widget_status, "Sync Needed");
        }

        // Tell the AppWidgetManager to perform an update on the current app widget instance
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /** AppHelper and ReminderTask call refreshAll under this name. */
    public static void updateAll(Context context) { refreshAll(context); }

    /**
     * Public hook to force a full refresh of all Attendance widgets on the device.
     */
    public static void refreshAll(Context context) {
        // A null context is ignored; every other failure is caught and dropped, so callers never
        // receive an exception from here.
        if (context == null) return;
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, AttendanceWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                for (int appWidgetId : appWidgetIds) {
                    // Each widget ID gets its own task built from the application context, so the
                    // background work holds no reference to the Activity or Service that called
                    // refreshAll.
                    Context appContext = context.getApplicationContext();
                    Completable.fromAction(() -> updateWidget(appWidgetId, appWidgetManager, appContext)).subscribeOn(Schedulers.io())
                            .subscribe(() -> { }, e -> Log.w(TAG, "Widget refresh failed", e));
                }
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Returning before goAsync means no pending result is opened that would then need
        // finishing.
        if (appWidgetIds == null || appWidgetIds.length == 0) return;
        // goAsync keeps the broadcast alive after onUpdate returns; pendingResult::finish is
        // run by doFinally as the step that ends it, so the system can release the receiver.
        final android.content.BroadcastReceiver.PendingResult pendingResult = goAsync();
        Context appContext = context.getApplicationContext();
        Completable.fromAction(() -> { for (int id : appWidgetIds) updateWidget(id, appWidgetManager, appContext); })
                .subscribeOn(Schedulers.io()).doFinally(pendingResult::finish)
                .subscribe(() -> { }, e -> Log.w(TAG, "Widget update failed", e));
    }
}
