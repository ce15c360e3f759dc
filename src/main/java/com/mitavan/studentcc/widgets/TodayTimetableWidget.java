/*
 * Drives the Today timetable widget. renderWidget fills the header with today's weekday and class
 * count, wires the launch, settings and refresh buttons, and attaches DayTimetableWidgetService as
 * the remote adapter whose factory supplies the class rows. onUpdate, the refresh broadcast and
 * date, time or timezone changes each render on the IO scheduler. Each holds the broadcast open
 * with goAsync and finishes it when the work ends. refreshAll instead marks each widget's list data
 * as changed and queues a render per widget. Header and rows both take today from CourseData.ZONE
 * with the same Sunday-as-0 index.
 */
package com.mitavan.studentcc.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.DayScheduleBuilder;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.home.SettingsFragment;


import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import tk.fenrenix.vtopchennai.R;

public class TodayTimetableWidget extends AppWidgetProvider {
    private static final String TAG = "TimetableWidget";
    /**
     * Custom broadcast action, set on the refresh button's PendingIntent and matched in onReceive.
     */
    public static final String ACTION_REFRESH = "com.example.studentcc.widget.ACTION_REFRESH";
    /**
     * Indexed by the Sunday-as-0 day value, 0 to 6.
     */
    public static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    // AppHelper and ReminderTask call this updateAll, DataActivator notifyUpdate.
    public static void updateAll(Context context) { refreshAll(context); }

    public static void notifyUpdate(Context context) { refreshAll(context); }

    public static void refreshAll(Context context) {
        if (context == null) return;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, TodayTimetableWidget.class));
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                // Marks the list stale first, so the service factory reruns onDataSetChanged and
                // rereads the timetable for each widget.
                manager.notifyAppWidgetViewDataChanged(id, R.id.widget_classes_list);
                Completable.fromAction(() -> renderWidget(id, manager, context)).subscribeOn(Schedulers.io())
                        .subscribe(() -> { }, e -> Log.w(TAG, "Widget refresh failed", e));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final android.content.BroadcastReceiver.PendingResult pendingResult = this.goAsync();
        // The whole ID array goes to one background task; goAsync keeps the broadcast
        // alive and pendingResult::finish runs when it ends.
        Completable.fromAction(() -> { for (int id : appWidgetIds) renderWidget(id, appWidgetManager, context); })
                .subscribeOn(Schedulers.io()).doFinally(pendingResult::finish)
                .subscribe(() -> { }, e -> Log.w(TAG, "Widget update failed", e));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive runs first, so the standard widget broadcasts still reach onUpdate and
        // the other callbacks; the checks below only add the custom refresh action and the clock
        // actions.
        super.onReceive(context, intent);
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (ACTION_REFRESH.equals(action)) {
            // The refresh button's intent carries its own widget ID; if the extra is missing,
            // INVALID_APPWIDGET_ID is passed on.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            final android.content.BroadcastReceiver.PendingResult pendingResult = this.goAsync();
            Context appContext = context.getApplicationContext();
            Completable.fromAction(() -> renderWidget(appWidgetId, appWidgetManager, appContext))
                    .subscribeOn(Schedulers.io()).doFinally(pendingResult::finish)
                    .subscribe(() -> { }, e -> Log.w(TAG, "Widget refresh failed", e));
            // The toast appears at once, before the background refresh has run.
            android.widget.Toast.makeText(context.getApplicationContext(), "Timetable widget updated", android.widget.Toast.LENGTH_SHORT).show();
        } else if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            final android.content.BroadcastReceiver.PendingResult pendingResult = this.goAsync();
            // A new day (or clock) re-renders every widget of this provider.
            Context appContext = context.getApplicationContext();
            Completable.fromAction(() -> {
                for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(appContext, TodayTimetableWidget.class)))
                    renderWidget(id, appWidgetManager, appContext);
            }).subscribeOn(Schedulers.io()).doFinally(pendingResult::finish)
                    .subscribe(() -> { }, e -> Log.w(TAG, "Widget date refresh failed", e));
        }
    }

    public static void renderWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_day_timetable);

        ZoneId zone = CourseData.ZONE;
        LocalDate today = LocalDate.now(zone);
        // Sunday is 7 % 7 = 0 and Friday is 5, so DAY_NAMES[todayIndex] gives the weekday name.
        int todayIndex = today.getDayOfWeek().getValue() % 7;

        rv.setTextViewText(R.id.widget_day_title, "Today • " + DAY_NAMES[todayIndex]);
        rv.setTextViewText(R.id.widget_empty_title, "No Classes Today");
        rv.setTextViewText(R.id.widget_empty_subtitle, "Enjoy your free time! ✨");

        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.putExtra("target_tab", "home");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request codes are the widget ID times ten plus a per-button offset, so each widget gets
        // distinct PendingIntents that FLAG_UPDATE_CURRENT will not merge: widget 7 uses 70 for
        // launch, 72 for settings, 73 for refresh and 74 for the list template.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(
                context, appWidgetId * 10, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Every header and empty-state view gets the launch intent, so taps anywhere outside the
        // buttons and list rows open the home tab.
        rv.setOnClickPendingIntent(R.id.widget_root, launchPendingIntent);
        rv.setOnClickPendingIntent(R.id.widget_header, launchPendingIntent);
        rv.setOnClickPendingIntent(R.id.widget_title_container, launchPendingIntent);
        rv.setOnClickPendingIntent(R.id.widget_day_title, launchPendingIntent);
        rv.setOnClickPendingIntent(R.id.widget_class_count, launchPendingIntent);
        rv.setOnClickPendingIntent(R.id.widget_empty_view, launchPendingIntent);
        rv.setOnClickPendingIntent(R.id.widget_empty_title, launchPendingIntent);
        rv.setOnClickPendingIntent(R.id.widget_empty_subtitle, launchPendingIntent);

        Intent settingsIntent = new Intent(context, MainActivity.class);
        settingsIntent.putExtra("target_tab", "profile");
        // The extra carries the SettingsFragment Class object itself, which goes in as a
        // Serializable.
        settingsIntent.putExtra("launchFragment", SettingsFragment.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(
                context, appWidgetId * 10 + 2, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        rv.setOnClickPendingIntent(R.id.widget_btn_settings, settingsPendingIntent);

        Intent refreshIntent = new Intent(context, TodayTimetableWidget.class);
        refreshIntent.setAction(ACTION_REFRESH);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId * 10 + 3, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        rv.setOnClickPendingIntent(R.id.widget_btn_refresh, refreshPendingIntent);

        Intent serviceIntent = new Intent(context, DayTimetableWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        serviceIntent.putExtra("fixed_day", todayIndex);
        // Extras are ignored when the system compares intents, so encoding the whole intent,
        // widget ID included, into its data URI makes each widget's adapter intent distinct and
        // bound to its own factory.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_classes_list, serviceIntent);
        // The host shows this view when the factory's getCount returns 0.
        rv.setEmptyView(R.id.widget_classes_list, R.id.widget_empty_view);

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare its mutability; the list template must be
        // mutable so each row's fill-in intent can add selected_day, and earlier versions are
        // mutable by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
        }
        Intent templateIntent = new Intent(context, MainActivity.class);
        templateIntent.putExtra("target_tab", "home");
        templateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent templatePendingIntent = PendingIntent.getActivity(
                context, appWidgetId * 10 + 4, templateIntent, pendingIntentFlags
        );
        rv.setPendingIntentTemplate(R.id.widget_classes_list, templatePendingIntent);

        LocalDate widgetToday = LocalDate.now(CourseData.ZONE);
        DayScheduleBuilder.DaySchedule widgetSchedule = null;
        try {
            // A failure is logged and treated as no schedule: not a holiday and zero classes,
            // which yields "No classes scheduled".
            widgetSchedule = DayScheduleBuilder.buildDaySchedule(context, widgetToday);
        } catch (Throwable e) {
            Log.w(TAG, "Unable to resolve day schedule", e);
        }
        boolean widgetIsHoliday = widgetSchedule != null && widgetSchedule.nonInstructional;
        List<Timetable.AllData> widgetClasses = (widgetSchedule != null && widgetSchedule.scheduledClasses != null) ? widgetSchedule.scheduledClasses : Collections.<Timetable.AllData>emptyList();

        // Holiday text appears only when there are no classes; a holiday that still lists classes
        // shows the count instead.
        if (widgetIsHoliday && widgetClasses.isEmpty()) {
            rv.setTextViewText(R.id.widget_class_count, "Holiday (No Classes)");
        } else {
            try {
                int count = widgetClasses.size();
                String subtitle;
                // Examples: 0 gives "No classes scheduled", 1 gives "1 Class scheduled" and 4
                // gives "4 Classes scheduled".
                if (count == 0) {
                    subtitle = "No classes scheduled";
                } else if (count == 1) {
                    subtitle = "1 Class scheduled";
                } else {
                    subtitle = count + " Classes scheduled";
                }
                rv.setTextViewText(R.id.widget_class_count, subtitle);
            } catch (Exception e) {
                // Fall back to a generic header if the class count can't be shown
                rv.setTextViewText(R.id.widget_class_count, "Today's Schedule");
            }
        }

        // The views are pushed first and the list is notified afterwards, so the host reloads rows
        // from the factory behind the adapter just set.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_classes_list);
    }
}
