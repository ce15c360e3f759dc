/*
 * Provides one HandlerScheduler for the main looper, built inside a holder class; a null result or
 * any failure while reading it goes to e.c, and the value that returns is thrown.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import b9.e;

public final class MainScheduler {

    public static final class Holder {
        public static final HandlerScheduler scheduler =
                new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }

    public static final HandlerScheduler mainThreadScheduler;

    static {
        HandlerScheduler scheduler;

        try {
            scheduler = Holder.scheduler;

            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable throwable) {
            throw e.c(throwable);
        }

        mainThreadScheduler = scheduler;
    }
}
