/*
 * Handles a broadcast by running background work on the IO scheduler while keeping the receiver
 * alive until that work ends. The PendingResult from goAsync travels into FinishAction, which is
 * attached to the source through FinallySource. A separate pair of completion and error handlers
 * is passed to the subscription.
 */
package com.mitavan.studentcc.receivers;

import actions.FinishAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import completables.FinallySource;
import completables.ScheduledSource;
import completables.SourceOperator;

import handlers.ContextTask;
import handlers.ErrorConsumer;
import app.home.StaticCleanupTask;

import observers.CallbackObserver;

import reactive.Subscriber;

import schedulers.SchedulerIo;

public class TimetableNotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // goAsync has to be called inside onReceive, before it returns. Without it the system
        // treats the broadcast as done and may kill the process while the IO work is still
        // running.
        final BroadcastReceiver.PendingResult resultFlag = goAsync();
        ContextTask bg_task = new ContextTask(context, 4);
        ScheduledSource observable = new SourceOperator(bg_task, 0)
                .subscribeOn(SchedulerIo.io);

        // Finishes the async broadcast once the background work is done
        FinishAction consumer = new FinishAction(resultFlag, 0);

        Subscriber observer = new FinallySource(observable, consumer);

        StaticCleanupTask onBackButtonTappedListener = new StaticCleanupTask(2);
        ErrorConsumer onDownloadFailedListener = new ErrorConsumer(23);

        // Nothing runs until this subscribe call; building the chain above only wires the pieces
        // together.
        observer.subscribe(new CallbackObserver(onBackButtonTappedListener, onDownloadFailedListener));
    }
}
