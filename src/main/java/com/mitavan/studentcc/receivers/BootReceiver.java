/*
 * Once the device finishes booting, and only if the stored sign-in flag is true, this receiver
 * reloads timetables and exams from the local database on a background scheduler so their
 * observers can rebuild alarms. It then registers a daily inexact repeating alarm that broadcasts
 * to LaundryNotificationReceiver at about 08:00. The early returns skip all of this for other
 * actions or signed-out users.
 */
package com.mitavan.studentcc.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.interfaces.ExamsDao;
import com.mitavan.studentcc.interfaces.TimetableDao;

import java.util.Calendar;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            return;
        }

        // The flag defaults to false when it was never written, so a fresh install schedules
        // nothing after boot.
        if (!AppHelper.getAppPrefs(context).getBoolean("isVTOPSignedIn", false)) {
            return;
        }

        AppDatabase db = AppDatabase.getInstance(context);
        TimetableDao timetableDao = db.timetableDao();
        ExamsDao examsDao = db.examsDao();
        
        // The two queries are subscribed independently, so one failing does not stop the other,
        // and each observer receives the whole list at once.
        timetableDao.getAll().subscribeOn(Schedulers.io()).subscribe(new TimetableRescheduleCallback(context));
        examsDao.getExams().subscribeOn(Schedulers.io()).subscribe(new ExamRescheduleCallback(context));

        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent fireIntent = new Intent(context, LaundryNotificationReceiver.class);
            
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            // With the same request code and target, FLAG_UPDATE_CURRENT reuses a matching
            // PendingIntent instead of registering another one on each boot.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 2011, fireIntent, flags);
            
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            
            long triggerAtMillis = calendar.getTimeInMillis();
            // If 08:00 today has already passed, for example a boot at 09:30, 86,400,000 ms is
            // added so the first trigger is 08:00 tomorrow rather than a time in the past.
            if (triggerAtMillis < System.currentTimeMillis()) {
                triggerAtMillis += 24 * 60 * 60 * 1000;
            }
            
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pIntent);
        } catch (Exception ignored) {}
    }
}
