package com.mitavan.studentcc.receivers;

import android.content.Context;

import com.mitavan.studentcc.helpers.AppHelper;

import e4.s_2;

import f4.c_2;

import java.util.List;

/**
 * Hands the stored exams to AppHelper.scheduleExamAlarms after boot. Errors are dropped silently.
 */
public final class ExamRescheduleCallback implements s_2 {
    public final Context context;

    public ExamRescheduleCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void a(c_2 disposable) {

    }

    @Override
    public final void onSuccess(Object data) {
        // This is a raw list cast. The element type is left to scheduleExamAlarms.
        var exams = (List) data;

        AppHelper.scheduleExamAlarms(context, exams);
    }

    @Override
    public final void onError(Throwable e) {

    }
}
