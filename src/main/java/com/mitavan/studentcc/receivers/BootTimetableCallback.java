/*
 * Callback that, on success, schedules one timetable notification per list element through
 * AttendancePrefs with the stored context; its other two callbacks have empty bodies.
 */
package com.mitavan.studentcc.receivers;

import android.content.Context;

import com.mitavan.studentcc.models.Timetable;

import app.core.AttendancePrefs;

import e9.p_2;

import f9.c_2;

import java.util.List;

public final class BootTimetableCallback implements p_2 {
    public final Context context;

    public BootTimetableCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void a(c_2 disposable) {
    }

    @Override
    public final void onSuccess(Object result) {
        List<Timetable> timetableList = (List<Timetable>) result;
        int size = timetableList.size();
        for (int i = 0; i < size; i++) {
            // Each entry has its own try, so an entry that throws is skipped and the loop goes on.
            // This includes a ClassCastException from an element that is not a Timetable. A null
            // result still throws at size(), before the loop starts.
            try {
                Timetable timetable = timetableList.get(i);
                AttendancePrefs.scheduleTimetableNotification(context, timetable);
            } catch (Exception e) {
                // Skip entries that fail to schedule
            }
        }
    }

    @Override
    public final void onError(Throwable t) {
    }
}
