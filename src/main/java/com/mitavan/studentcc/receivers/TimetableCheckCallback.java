/*
 * Callback that receives a boolean and, when it is false, looks up the class between startTime and
 * endTime on dayIndex. It passes that lookup to a TimetableFallbackCallback, which reads this
 * object's fields for its own query and context.
 */
package com.mitavan.studentcc.receivers;

import android.content.Context;

import com.mitavan.studentcc.interfaces.TimetableDao;

import e9.p_2;

import f9.c_2;

import z9.a_2;

public final class TimetableCheckCallback implements p_2 {
    public final TimetableDao timetableDao;
    public final int dayIndex;
    public final String startTime;
    public final String endTime;
    public final Context context;

    /**
     * Argument three becomes startTime and argument four becomes endTime.
     */
    public TimetableCheckCallback(TimetableDao db, int index, String end, String future, Context context) {
        this.timetableDao = db;
        this.dayIndex = index;
        this.startTime = end;
        this.endTime = future;
        this.context = context;
    }

    @Override
    public final void a(c_2 disposable) {
    }

    @Override
    public final void onSuccess(Object result) {
        // Unboxing makes a null result throw; a true result ends the chain with no lookup.
        boolean value = (boolean) result;
        if (!value) {
            timetableDao.getClassBetween(dayIndex, startTime, endTime).f(a_2.a)
                    .b(new TimetableFallbackCallback(this));
        }
    }

    @Override
    public final void onError(Throwable throwable) {
    }
}
