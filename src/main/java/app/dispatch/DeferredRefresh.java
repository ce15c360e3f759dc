package app.dispatch;

import android.content.Context;
import android.util.Log;

import app.calendar.ReminderTask;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * A refresh posted with a delay (TimetableAlarms debounces on the main handler): when it runs, it
 * hands ReminderTask the same action on the IO scheduler, so the database and AlarmManager work
 * stays off the main thread. Action 3 cancels and reschedules the dated class alarms.
 */
public final class DeferredRefresh implements Runnable {
    public final Context context;
    public final int action;

    public DeferredRefresh(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public final void run() {
        Completable.fromAction(() -> new ReminderTask(context, action).run())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> Log.w("DeferredRefresh", "Refresh " + action + " failed", error));
    }
}
