/*
 * Callback that passes its success result, cast to a List, with the stored context to
 * AttendancePrefs.scheduleExamNotifications; the other two callbacks have empty bodies, so an
 * error schedules nothing.
 */
package com.mitavan.studentcc.receivers;

import android.content.Context;

import e9.p_2;

import f9.c_2;

import app.core.AttendancePrefs;

import java.util.List;

public final class BootExamsCallback implements p_2 {
    public final Context context;

    public BootExamsCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void a(c_2 disposable) {
    }

    @Override
    public final void onSuccess(Object result) {
        AttendancePrefs.scheduleExamNotifications(context, (List) result);
    }

    @Override
    public final void onError(Throwable t) {
    }
}
