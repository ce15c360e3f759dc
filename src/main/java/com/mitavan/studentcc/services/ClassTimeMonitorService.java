package com.mitavan.studentcc.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.calendar.ReminderTask;

/**
 * While running, checks once a minute whether a class is upcoming (within 30 minutes) or ongoing
 * and posts or updates its notification (ReminderTask's default job). Logout stops it.
 */
public final class ClassTimeMonitorService extends Service {
    public static final long CHECK_INTERVAL_SECONDS = 60;
    public ScheduledExecutorService scheduler;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(this::checkClasses, 0, CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
        return START_STICKY;
    }

    public final void checkClasses() {
        try {
            new ReminderTask(getApplicationContext(), 4).run();
        } catch (Exception e) {
            // A failed check must not end the schedule.
            Log.w("ClassTimeMonitor", "Class check failed", e);
        }
    }

    @Override
    public final void onDestroy() {
        if (scheduler != null) scheduler.shutdownNow();
        scheduler = null;
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
