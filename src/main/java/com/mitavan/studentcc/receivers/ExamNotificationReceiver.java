/*
 * On each broadcast, looks up exams falling in the next thirty minutes and hands the result to
 * ExamNotificationCallback, which posts the notification.
 */
package com.mitavan.studentcc.receivers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavan.studentcc.helpers.AppDatabase;

import java.util.Calendar;

public class ExamNotificationReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Retrieving database data on a new thread (required by Room)

        Calendar currentTime = Calendar.getInstance();

        Calendar target = Calendar.getInstance();
        // The window runs from now to 30 minutes ahead; a broadcast at 10:00 queries exams between
        // the millis of 10:00 and 10:30.
        target.add(Calendar.MINUTE, 30);

        long currentDateMillis = currentTime.getTimeInMillis();
        long threshold = target.getTimeInMillis();

        var db = AppDatabase.getInstance(context);
        var examsDao = db.examsDao();

        // onReceive returns before the query finishes, and the callback receives the result on an
        // io thread.
        examsDao.getExamBetween(currentDateMillis, threshold).subscribeOn(Schedulers.io()).subscribe(new ExamNotificationCallback(context));
    }
}
