/*
 * Receives the timetable entries from a query and calls TimetableAlarms.scheduleRefresh with the
 * context once for each entry. Subscription and error events are ignored.
 */
package com.mitavan.studentcc.receivers;

import android.content.Context;

import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.TimetableAlarms;

import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public final class TimetableRescheduleCallback implements SingleObserver<Object> {
    public final Context context;

    public TimetableRescheduleCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {

    }

    @Override
    public final void onSuccess(Object data) {
        var timetable = (List<Timetable>) data;

        // An empty list makes no call at all, so nothing is scheduled when the timetable has no
        // entries.
        for (int i = 0; i < timetable.size(); i++) {
            // Each call has its own try, so an exception on one entry does not stop the loop from
            // reaching the rest.
            try {
                Timetable entry = timetable.get(i);
                TimetableAlarms.scheduleRefresh(context);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onError(Throwable e) {

    }
}
