/*
 * Second stage of the timetable check. On success it posts an upcoming-class notification for the
 * class it receives. On error it queries the class at the parent's start time and posts a class
 * notification for that one instead. Both paths build a new AttendanceCalc from the parent's
 * context and use notification id 2.
 */
package com.mitavan.studentcc.receivers;

import com.mitavan.studentcc.models.Timetable;

import e9.p_2;

import f9.c_2;

import z9.a_2;

import core.AttendanceCalc;

public final class TimetableFallbackCallback implements p_2 {
    public final TimetableCheckCallback parent;

    public TimetableFallbackCallback(TimetableCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void a(c_2 disposable) {
    }

    @Override
    public final void onSuccess(Object result) {
        Timetable.AllData classInfo = (Timetable.AllData) result;

        try {
            AttendanceCalc calculator = new AttendanceCalc(parent.context);
            // Any exception while building or posting is discarded, so nothing is shown for that
            // class.
            calculator.getNotificationManager().notify(2, calculator.buildUpcomingClassNotification(classInfo).a());
        } catch (Exception ignored) {}
    }

    @Override
    public final void onError(Throwable throwable) {
        // Queries by dayIndex and start time alone, not the parent's full window.
        parent.timetableDao.getClassAt(parent.dayIndex, parent.startTime).f(a_2.a)
                .b(new p_2() {
                    @Override
                    public final void a(c_2 disposable) {
                    }

                    @Override
                    public final void onSuccess(Object result) {
                        Timetable.AllData classInfo = (Timetable.AllData) result;
                        try {
                            AttendanceCalc calculator = new AttendanceCalc(parent.context);
                            calculator.getNotificationManager().notify(2, calculator.buildClassNotification(classInfo).a());
                        } catch (Exception ignored) {}
                    }

                    @Override
                    public final void onError(Throwable throwable) {
                    }
                });
    }
}
