/*
 * Creates the "exams" notification channel when the notifier is constructed, then turns an exam
 * row into a notification builder; posting the builder is left to the caller. The channel is built
 * by AppNotificationHelper with lights, vibration and lock-screen visibility turned on.
 * createNotification combines the course code and title into the text and the start and end times
 * into the title.
 */
package com.mitavan.studentcc.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.google.android.material.checkbox.AppNotificationHelper;
import com.mitavan.studentcc.activities.LauncherActivity;
import com.mitavan.studentcc.models.Exam;

import java.util.Date;

import tk.fenrenix.vtopchennai.R;

/**
 * Builds the notification for an exam that starts within the next half hour, on channel "exams"
 * (created here on API 26+). ExamNotificationCallback posts it under id 1.
 */
public class ExamNotifier extends NotificationHelper {

    public ExamNotifier(Context base) {
        super(base);
        // Channels only exist from API 26, so older devices skip this; a null manager also skips
        // channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel exams = AppNotificationHelper.createExamChannel();
            AppNotificationHelper.enableLights(exams);
            AppNotificationHelper.enableVibration(exams);
            AppNotificationHelper.makeChannelLockscreenPublic(exams);
            manager.createNotificationChannel(exams);
        }
    }

    public NotificationManager getNotificationManager() {
        return getManager();
    }

    /**
     * Title: the start (and end) time in the device's 12/24-hour format; text: the course code and
     * title, what ExamsDao.getExamBetween selects. A tap opens the app.
     */
    public NotificationCompat.Builder createNotification(Exam.AllData exam) {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);
        String course = exam.courseCode == null ? "" : exam.courseCode;
        if (exam.courseTitle != null && !exam.courseTitle.isEmpty()) {
            // Example: code "CSE101" with title "Maths" gives "CSE101 - Maths", a null code gives
            // "Maths", and an empty title leaves just the code.
            course = course.isEmpty() ? exam.courseTitle : course + " - " + exam.courseTitle;
        }
        // Without a start time the end time is dropped too, so the title reads only "Upcoming
        // exam".
        String time = exam.startTime == null ? "" : timeFormat.format(new Date(exam.startTime));
        if (exam.startTime != null && exam.endTime != null) {
            time = time + " - " + timeFormat.format(new Date(exam.endTime));
        }

        // A fixed request code of 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
        // calls; FLAG_IMMUTABLE is required from API 31.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, new Intent(this, LauncherActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "exams")
                .setSmallIcon(R.drawable.ic_notifications)
                .setColor(themeColor(true))
                .setContentTitle("Upcoming exam" + (time.isEmpty() ? "" : ": " + time))
                .setContentText(course)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // The notification shows the exam's start time instead of the time it was posted.
        if (exam.startTime != null) builder.setWhen(exam.startTime).setShowWhen(true);
        return builder;
    }
}
