/*
 * Receives the timetable list loaded at boot and asks TimetableAlarmScheduler to refresh, once for
 * each entry in the list. An empty list triggers no refresh, and a load error is dropped silently.
 */
package com.mitavan.studentcc.receivers;

import android.content.Context;

import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.TimetableAlarmScheduler;

import disposables.SubscriptionToken;

import java.util.List;

import reactive.SingleObserver;

public final class TimetableSyncObserver implements SingleObserver {
    public final Context context;

    public TimetableSyncObserver(Context context) {
        this.context = context;
    }

    @Override
    public final void onSubscribe(SubscriptionToken d) {}

    @Override
    public final void onSuccess(Object obj) {
        List<Timetable> timetableList = (List<Timetable>) obj;
        for (int i = 0; i < timetableList.size(); i++) {
            try {
                Timetable timetable = timetableList.get(i);
                // Each call has its own try block, so an exception on one entry does not stop the
                // remaining iterations.
                TimetableAlarmScheduler.scheduleRefresh(this.context);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onError(Throwable e) {}
}
