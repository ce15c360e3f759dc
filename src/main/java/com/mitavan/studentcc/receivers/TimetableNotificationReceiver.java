/*
 * Handles a broadcast by running background work on the IO scheduler while keeping the receiver
 * alive until that work ends. The PendingResult from goAsync travels into FinishAction, which is
 * attached to the source through FinallySource. A separate pair of completion and error handlers
 * is passed to the subscription.
 */
package com.mitavan.studentcc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.calendar.ReminderTask;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class TimetableNotificationReceiver extends BroadcastReceiver {
    /** Read by ReminderTask before it builds the notification (the read loads this class). */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // goAsync has to be called inside onReceive, before it returns. Without it the system
        // treats the broadcast as done and may kill the process while the IO work is still
        // running.
        final BroadcastReceiver.PendingResult resultFlag = goAsync();
        // ReminderTask's default action posts the upcoming or ongoing class notification.
        ReminderTask bg_task = new ReminderTask(context, 4);
        Completable observable = Completable.fromAction(bg_task::run)
                .subscribeOn(Schedulers.io());

        // Finishes the async broadcast once the background work is done
        Completable observer = observable.doFinally(resultFlag::finish);

        // Nothing runs until this subscribe call; building the chain above only wires the pieces
        // together.
        observer.subscribe(() -> { }, error -> Log.w("TimetableNotification", "Class notification failed", error));
    }
}
