/*
 * Schedules Runnables onto the thread of one Android Handler. Each task is wrapped in a
 * ScheduledRunnable, which is also the handle returned for cancelling it. The TimeUnit is only
 * null-checked, because the delay handed to the handler is always 0. Workers tag their messages
 * with themselves, so disposing a worker removes all of its pending tasks at once.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Message;

import i8.o_2;

import java.util.concurrent.TimeUnit;

import o8.c_2;

public final class HandlerScheduler extends o_2 {

    public static final class Worker extends o_2.b_2 {

        public final Handler handler;

        public volatile boolean disposed;

        public Worker(Handler handler) {

            this.handler = handler;
        }

        @Override
        public k8.b_2 a(final Runnable run, final TimeUnit unit) {

            if (run == null)
                throw new NullPointerException("run == null");

            if (unit == null)
                throw new NullPointerException("unit == null");

            // A disposed worker accepts nothing and returns c_2.INSTANCE.
            if (disposed)
                return c_2.INSTANCE;

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

            Message message = Message.obtain(handler, scheduled);

            // Using the worker as the message token lets c() remove this message through
            // removeCallbacksAndMessages.
            message.obj = this;

            // tasks are always sent without delay
            handler.sendMessageDelayed(message, unit.toMillis(0L));

            // Checked again because c() may run on another thread between the first check and the
            // send, which would otherwise leave this task queued.
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return c_2.INSTANCE;
            }

            return scheduled;
        }

        @Override
        public void c() {

            disposed = true;

            handler.removeCallbacksAndMessages(this);
        }

    }

    public static final class ScheduledRunnable implements Runnable, k8.b_2 {

        public final Handler handler;

        public final Runnable task;

        public ScheduledRunnable(Handler handler, Runnable task) {

            this.handler = handler;
            this.task = task;
        }

        @Override
        public void run() {

            try {
                task.run();
            } catch (Throwable throwable) {
                // Anything the task throws is passed to c9.a_2.b instead of propagating into the
                // Handler's looper.
                c9.a_2.b(throwable);
            }
        }

        @Override
        public void c() {

            handler.removeCallbacks(this);
        }

    }

    public final Handler handler;

    public HandlerScheduler(Handler handler) {

        this.handler = handler;
    }

    @Override
    public o_2.b_2 a() {

        return new Worker(handler);
    }

    @Override
    public k8.b_2 c(final Runnable run, final TimeUnit unit) {

        if (run == null)
            throw new NullPointerException("run == null");

        if (unit == null)
            throw new NullPointerException("unit == null");

        // Posted without a worker token, so only the returned handle can cancel this task.
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

        // tasks are always posted without delay
        handler.postDelayed(scheduled, unit.toMillis(0L));

        return scheduled;
    }

}
