/*
 * Runs one of several background jobs picked by the action code given at construction. Code 0
 * removes the active plans of the current scope, and code 1 hands a DatabaseClearTask to the
 * database. Code 2 broadcasts DATA_UPDATED and refreshes both widgets, and code 3 reschedules
 * class alarms for up to 55 days. Any other code posts one notification for a class starting soon
 * or in progress. The alarm job reads the planner state and overrides, cancels earlier dated
 * alarms, sets two alarms per remaining class and stores the count in shared preferences. The
 * notification job blocks on an exam query before looking at today's schedule.
 */
package app.calendar;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.mitavan.studentcc.activities.LauncherActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.DatabaseClearTask;
import com.mitavan.studentcc.helpers.NotificationHelper;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.DayScheduleBuilder;
import com.mitavan.studentcc.planning.PlanRepository;
import com.mitavan.studentcc.planning.ScheduleCalculator;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;
import com.mitavan.studentcc.planning.SnapshotManager;
import com.mitavan.studentcc.planning.TimetableAlarms;
import com.mitavan.studentcc.receivers.TimetableNotificationReceiver;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import io.reactivex.rxjava3.functions.Action;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tk.fenrenix.vtopchennai.R;

public final class ReminderTask implements Action {
    /**
     * Selects the job in run: 0 to 3 each pick one, and any other value falls through to the
     * notification check.
     */
    public final int action;
    public final Context context;

    public ReminderTask(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void run() throws ParseException {
        switch (this.action) {
            case 0:
                this.clearOverridesAfterUpload(this.context);
                break;
            case 1:
                AppDatabase database = AppDatabase.getInstance(context);
                database.execute(new DatabaseClearTask(database, 1));
                break;
            case 2:
                Context ctx2 = this.context;
                // setPackage limits the broadcast to receivers in this app. Any failure here,
                // widget updates included, is swallowed so the Action still completes normally.
                try {
                    Intent intent = new Intent("DATA_UPDATED").setPackage(ctx2.getPackageName());
                    ctx2.sendBroadcast(intent);
                    TodayTimetableWidget.updateAll(ctx2);
                    AttendanceWidget.updateAll(ctx2);
                } catch (Throwable ignored) {
                }
                break;
            case 3:
                this.scheduleDatedClassAlarms(this.context);
                break;
            default:
                this.checkPendingNotifications();
                break;
        }
    }

    private void clearOverridesAfterUpload(Context ctx) {
        if (ctx != null) {
            SnapshotManager.ScopeKey scope = SnapshotManager.currentScope(ctx);
            // No plan is touched unless both account and semester are set.
            if (!scope.account.isEmpty() && !scope.semester.isEmpty()) {
                PlanRepository planRepo = new PlanRepository(ctx);
                ArrayList<PlanRepository.Plan> plans = planRepo.loadPlans(scope);

                // Remove every plan that is still active
                for (PlanRepository.Plan plan : plans) {
                    // Cancelled plans and plans without an id are left in place.
                    if (!plan.cancelled && plan.id != null) {
                        planRepo.remove(scope, plan.id);
                    }
                }
            }
        }
    }

    private void scheduleDatedClassAlarms(Context context) {
        // Locking on TimetableAlarms.class keeps two runs from interleaving their cancelling and
        // setting, so the stored count matches the alarms actually set.
        synchronized (TimetableAlarms.class) {
            SnapshotManager snapshotManager = new SnapshotManager(context);
            CourseData planner = snapshotManager.computeState();
            ScheduleOverrideRepository overrideRepo = new ScheduleOverrideRepository(context);
            // Overrides are loaded for the planner's own account and semester, so dates come out
            // with those changes applied.
            ScheduleCalculator calculator = new ScheduleCalculator(planner, overrideRepo.loadOverrides(new SnapshotManager.ScopeKey(planner.account, planner.semester)));
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                SharedPreferences prefs = context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE);
                // The cancel runs before the enabled check, so when scheduling is off the old
                // alarms are still cleared and the count is set to 0.
                TimetableAlarms.cancelDatedClassAlarms(context);
                if (planner.enabled && !planner.account.isEmpty() && !planner.semester.isEmpty()) {
                    LocalDate today = planner.today();
                    // The window is today through today plus 55 days, inclusive. If the calendar's
                    // last day is earlier, say 20 days out, the loop stops on that day instead.
                    LocalDate endDate = today.plusDays(55L);
                    LocalDate calendarEnd = calculator.lastDay;
                    if (calendarEnd != null && calendarEnd.isBefore(endDate)) {
                        endDate = calculator.lastDay;
                    }
                    int count = 0;
                    for (LocalDate date = today; !date.isAfter(endDate); date = date.plusDays(1L)) {
                        // Start and end are the same date, so each call returns just that day's
                        // classes.
                        List<ScheduleCalculator.ScheduledClass> classes = calculator.classesBetween(date, date, false);
                        for (Object obj : classes) {
                            ScheduleCalculator.ScheduledClass scheduledClass = (ScheduleCalculator.ScheduledClass) obj;
                            // The class start time is joined to the loop date in CourseData.ZONE
                            // and turned into epoch millis, the form AlarmManager takes.
                            long startTime = date.atTime(scheduledClass.startTime).atZone(CourseData.ZONE).toInstant().toEpochMilli();
                            // One alarm 30 minutes ahead and one at the time itself
                            long[] alarmTimes = new long[]{startTime - 30 * 60 * 1000L, startTime};
                            // Both times come from the class start time. A class starting 10:00 gets
                            // alarms at 09:30 and 10:00. Times already past are skipped.
                            for (long alarmTime : alarmTimes) {
                                if (alarmTime > System.currentTimeMillis()) {
                                    Intent intent = new Intent(context, TimetableNotificationReceiver.class);
                                    // Request codes run 100000, 100001 and so on, rising only for
                                    // alarms actually set. Distinct codes keep one alarm's
                                    // PendingIntent from replacing another's, since every intent
                                    // is the same.
                                    PendingIntent pi = PendingIntent.getBroadcast(context, 100000 + count, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                    count++;
                                    // On API 31 and up without exact-alarm permission, an inexact
                                    // while-idle alarm is used instead. Type 0 is RTC_WAKEUP, a
                                    // wall-clock time that wakes the device.
                                    if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
                                        alarmManager.setAndAllowWhileIdle(0, alarmTime, pi);
                                    } else {
                                        alarmManager.setExactAndAllowWhileIdle(0, alarmTime, pi);
                                    }
                                }
                            }
                        }
                    }
                    // Records how many request codes from 100000 upward this run used.
                    prefs.edit().putInt("dated_class_alarm_count", count).apply();
                } else {
                    prefs.edit().putInt("dated_class_alarm_count", 0).apply();
                }
            }
        }
    }

    /**
     * Skipped entirely while an exam series runs through today. Posts at most one notification,
     * always under id 2, for the first entry that is upcoming or ongoing.
     */
    private void checkPendingNotifications() throws java.text.ParseException {
        int currentDate = TimetableNotificationReceiver.DEFAULT_VALUE;
        LocalDate today = LocalDate.now(CourseData.ZONE);
        long startOfDayMs = today.atStartOfDay(CourseData.ZONE).toInstant().toEpochMilli();
        // Today's span runs from midnight to one millisecond before the next midnight in
        // CourseData.ZONE, so both ends fall inside the same day.
        long endOfDayMs = today.plusDays(1L).atStartOfDay(CourseData.ZONE).toInstant().toEpochMilli() - 1L;
        // blockingGet waits for the exam query on this thread; if it reports true, nothing is
        // posted.
        if (!(Boolean) AppDatabase.getInstance(context).examsDao().isExamsOngoing(startOfDayMs, endOfDayMs).blockingGet()) {
            LocalTime currentTime = LocalTime.now(CourseData.ZONE);
            List<Timetable.AllData> scheduled = DayScheduleBuilder.buildDaySchedule(this.context, today).scheduledClasses;
            for (Object obj : scheduled) {
                Timetable.AllData timetable = (Timetable.AllData) obj;
                // LocalTime.parse takes HH:mm or HH:mm:ss; any other form throws
                // DateTimeParseException out of run.
                LocalTime startTime = LocalTime.parse(timetable.startTime);
                LocalTime endTime = LocalTime.parse(timetable.endTime);
                // At 09:40 a class starting at 10:00 is upcoming, since its start lies in now to
                // now plus 30 minutes with both ends included. A 09:00–09:50 class is ongoing,
                // since start ≤ now < end. A class ending exactly now is neither.
                boolean upcomingInfo = !startTime.isBefore(currentTime) && !startTime.isAfter(currentTime.plusMinutes(30L));
                boolean ongoingInfo = !currentTime.isBefore(startTime) && currentTime.isBefore(endTime);
                if (upcomingInfo || ongoingInfo) {
                    NotificationHelper notificationHelper = new NotificationHelper(this.context);
                    NotificationManager notificationManager = notificationHelper.getManager();
                    // A missing venue is shown as "TBA".
                    String venue = timetable.venue != null ? timetable.venue : "TBA";
                    // A courseType of exactly "lab" picks the lab icon and any other type picks
                    // the theory icon. The icon is tinted with themeColor(false), then drawn as
                    // the large icon.
                    Drawable placeholder = ContextCompat.getDrawable(notificationHelper, timetable.courseType.equals("lab") ? R.drawable.ic_lab : R.drawable.ic_theory);
                    DrawableCompat.setTint(placeholder, notificationHelper.themeColor(false));
                    NotificationCompat.Builder builder;
                    if (upcomingInfo) {
                        // Tapping either notification opens LauncherActivity with
                        // HomeFragment.class passed as the launchFragment extra.
                        Intent resultIntent = new Intent(notificationHelper, LauncherActivity.class).putExtra("launchFragment", HomeFragment.class);
                        int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                        PendingIntent pendingIntent = PendingIntent.getActivity(notificationHelper, 0, resultIntent, flag);
                        String title = "Upcoming: " + AppHelper.formatTime12h(notificationHelper, timetable.startTime) + " - " + AppHelper.formatTime12h(notificationHelper, timetable.endTime);
                        String content = timetable.courseCode + " - " + timetable.courseTitle + " (Venue: " + venue + ")";
                        Calendar alarmTime = Calendar.getInstance();
                        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and MINUTE. The other fields
                        // keep the current date and seconds, so "when" shows today at the class
                        // start.
                        alarmTime.set(11, Integer.parseInt(timetable.startTime.split(":")[0]));
                        alarmTime.set(12, Integer.parseInt(timetable.startTime.split(":")[1]));
                        // Cancelling id 2 first removes any earlier upcoming or ongoing
                        // notification before the new one is posted under the same id.
                        notificationHelper.manager.cancel(2);
                        builder = new NotificationCompat.Builder(notificationHelper.getApplicationContext(), "upcoming");
                        builder.setColor(notificationHelper.themeColor(true));
                        builder.setContentIntent(pendingIntent);
                        builder.setContentText(content);
                        builder.setContentTitle(title);
                        builder.setSmallIcon(R.drawable.ic_timetable);
                        builder.setLargeIcon(AppHelper.drawableToBitmap(placeholder));
                        // Priority 1 is NotificationCompat.PRIORITY_HIGH.
                        builder.setPriority(1);
                        builder.setWhen(alarmTime.getTimeInMillis());
                    } else {
                        Intent resultIntent = new Intent(notificationHelper, LauncherActivity.class).putExtra("launchFragment", HomeFragment.class);
                        int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                        PendingIntent pendingIntent = PendingIntent.getActivity(notificationHelper, 0, resultIntent, flag);
                        String title = "Ongoing: " + AppHelper.formatTime12h(notificationHelper, timetable.startTime) + " - " + AppHelper.formatTime12h(notificationHelper, timetable.endTime);
                        String content = timetable.courseCode + " - " + timetable.courseTitle + " (Venue: " + venue + ")";
                        Calendar alarmTime = Calendar.getInstance();
                        alarmTime.set(11, Integer.parseInt(timetable.startTime.split(":")[0]));
                        alarmTime.set(12, Integer.parseInt(timetable.startTime.split(":")[1]));
                        Calendar endAlarmTime = Calendar.getInstance();
                        endAlarmTime.set(11, Integer.parseInt(timetable.endTime.split(":")[0]));
                        endAlarmTime.set(12, Integer.parseInt(timetable.endTime.split(":")[1]));
                        notificationHelper.manager.cancel(2);
                        // Ongoing classes use the "ongoing" channel and upcoming ones use
                        // "upcoming", so each can have its own channel settings.
                        builder = new NotificationCompat.Builder(notificationHelper.getApplicationContext(), "ongoing");
                        builder.setColor(notificationHelper.themeColor(true));
                        builder.setContentIntent(pendingIntent);
                        builder.setContentText(content);
                        builder.setContentTitle(title);
                        builder.setLargeIcon(AppHelper.drawableToBitmap(placeholder));
                        builder.setSmallIcon(R.drawable.ic_timetable);
                        // Duration is end minus now in millis. At 09:20 with an end of 09:50 it
                        // gives about 1,800,000.
                        builder.setTimeoutAfter(endAlarmTime.getTimeInMillis() - System.currentTimeMillis());
                        builder.setPriority(1);
                        builder.setWhen(alarmTime.getTimeInMillis());
                    }
                    // The break stops at the first matching class, so a later overlapping class
                    // gets no notification on this run.
                    notificationManager.notify(2, builder.build());
                    break;
                }
            }
        }
    }
}
