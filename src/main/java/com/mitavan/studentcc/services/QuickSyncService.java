/*
 * This foreground service runs a quick data sync on its own thread while an ongoing notification
 * is shown. onCreate prepares the channel and one NotificationBuilder that every later method
 * reuses. onStartCommand promotes the service to the foreground and starts QuickSyncTask, and the
 * running flag stops repeated starts from launching a second sync. The public methods update that
 * notification, post work to the main thread, and announce new data to in-app receivers and both
 * widgets.
 */
package com.mitavan.studentcc.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.sync.SyncCoordinator;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

import tk.fenrenix.vtopchennai.R;

public class QuickSyncService extends Service {
    /** Progress callers read this as the (empty) flag set of their notification updates. */
    public static final int NO_FLAGS = 0;
    /** Sent inside the app when a quick sync has ended, whatever its outcome. */
    public static final String ACTION_FINISHED = "QUICK_SYNC_FINISHED";
    public final LocalBinder binder = new LocalBinder();
    /**
     * volatile so that a write from one thread is visible to others. It is set true only after the
     * foreground call and cleared in onDestroy.
     */
    public volatile boolean running = false;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    public final class LocalBinder extends Binder {
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel quickSyncChannel = new NotificationChannel("quick_sync_channel", "Quick Sync",
                    NotificationManager.IMPORTANCE_LOW);
            quickSyncChannel.setDescription("Progress of a quick attendance and marks sync");
            quickSyncChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(quickSyncChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK makes a tap on the notification open MainActivity in a
        // fresh task and discard any existing back stack.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "quick_sync_channel");
        builder.setSmallIcon(R.drawable.ic_flash);
        builder.setContentTitle("Quick Sync");
        builder.setContentText("Starting quick sync\u2026");
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentIntent(pendingIntent);

        notificationBuilder = builder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives during a sync returns at once, without re-posting the notification
        // or starting another thread. START_NOT_STICKY means the system does not recreate the
        // service after killing it.
        if (running) return START_NOT_STICKY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(2001, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            // The id 2001 matches the one in updateNotification, so later updates replace this
            // foreground notification instead of adding another.
            startForeground(2001, notificationBuilder.build());
        }

        running = true;
        new Thread(() -> SyncCoordinator.runQuickSync(this)).start();
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onDestroy() {
        running = false;
        super.onDestroy();
    }

    public final void broadcastDataUpdate() {
        // setPackage limits both broadcasts to this app, so receivers in other apps never get
        // them.
        getApplicationContext().sendBroadcast(new Intent("DATA_UPDATED").setPackage(getPackageName()));
        getApplicationContext().sendBroadcast(new Intent("OD_COUNT_UPDATED").setPackage(getPackageName()));
        TodayTimetableWidget.refreshAll(getApplicationContext());
        AttendanceWidget.refreshAll(getApplicationContext());
        // The end of the sync runs on the main looper, after the broadcasts and widget refreshes
        // above have been issued.
        new Handler(Looper.getMainLooper()).post(this::finishSync);
    }

    public final void updateNotification(String message) {
        try {
            // Any Throwable from rebuilding or posting is swallowed, so a notification problem
            // never reaches the caller.
            notificationBuilder.setContentText(message);
            notificationManager.notify(2001, notificationBuilder.build());
        } catch (Throwable exception) {
        }
    }

    public final void showMessage(String message) {
        // Posting to the main looper means the message is handled on the UI thread, whatever
        // thread calls this method.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    /**
     * Leaves the foreground, removing the progress notification, tells the session helper that the
     * sync has ended and stops the service.
     */
    public final void finishSync() {
        if (!Looper.getMainLooper().isCurrentThread()) {
            new Handler(Looper.getMainLooper()).post(this::finishSync);
            return;
        }
        sendBroadcast(new Intent(ACTION_FINISHED).setPackage(getPackageName()));
        stopForeground(true);
        stopSelf();
    }
}
