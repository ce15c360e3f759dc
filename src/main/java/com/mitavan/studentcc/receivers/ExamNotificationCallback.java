/*
 * Turns the result of an exam query into one system notification built by ExamNotifier. onSuccess
 * casts the emitted value to Exam.AllData, and subscription and error events are ignored.
 */
package com.mitavan.studentcc.receivers;

import android.content.Context;

import com.mitavan.studentcc.helpers.ExamNotifier;
import com.mitavan.studentcc.models.Exam;

import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

public final class ExamNotificationCallback implements SingleObserver<Object> {
    public final Context context;

    public ExamNotificationCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {

    }

    @Override
    public final void onSuccess(Object data) {
        var exams = (Exam.AllData) data;

        try {
            var notifier = new ExamNotifier(context);
            // Fixed id 1 means a later exam notification replaces the one still showing, so there
            // is never more than one exam notification at a time; any exception while building or
            // posting is swallowed.
            notifier.getNotificationManager().notify(1, notifier.createNotification(exams).build());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onError(Throwable e) {

    }
}
