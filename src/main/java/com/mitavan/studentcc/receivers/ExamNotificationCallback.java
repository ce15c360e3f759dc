package com.mitavan.studentcc.receivers;

import android.content.Context;

import com.mitavan.studentcc.helpers.ExamNotifier;
import com.mitavan.studentcc.models.Exam;

import e4.s_2;

import f4.c_2;

/**
 * Posts a notification for the exam data returned by the 30-minute window query.
 */
public final class ExamNotificationCallback implements s_2 {
    public final Context context;

    public ExamNotificationCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void a(c_2 disposable) {

    }

    @Override
    public final void onSuccess(Object data) {
        var exams = (Exam.AllData) data;

        try {
            var notifier = new ExamNotifier(context);
            // The fixed id 1 makes each new exam notification replace the previous one. Failures
            // to build or post are ignored.
            notifier.getNotificationManager().notify(1, notifier.createNotification(exams).build());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onError(Throwable e) {

    }
}
