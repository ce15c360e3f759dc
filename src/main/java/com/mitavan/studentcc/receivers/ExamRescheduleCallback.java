/*
 * Receives a list of exams from a query and passes it straight to AppHelper.scheduleExamAlarms so
 * exam alarms are set again. Subscription and error events are ignored, so a failed query
 * schedules nothing.
 */
package com.mitavan.studentcc.receivers;

import android.content.Context;

import com.mitavan.studentcc.helpers.AppHelper;

import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public final class ExamRescheduleCallback implements SingleObserver<Object> {
    public final Context context;

    public ExamRescheduleCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {

    }

    @Override
    public final void onSuccess(Object data) {
        // Raw List cast; the element type is left to scheduleExamAlarms.
        var exams = (List) data;

        AppHelper.scheduleExamAlarms(context, exams);
    }

    @Override
    public final void onError(Throwable e) {

    }
}
