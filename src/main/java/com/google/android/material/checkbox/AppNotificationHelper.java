/*
 * Static one-line wrappers around platform calls added in Android 8.0 (API 26). They cover
 * notification channel constructors with fixed ids, setters for lockscreen visibility,
 * description, lights and vibration, widget pinning, canvas clip-out, a StrictMode check and file
 * deletion. The create methods only build channel objects and nothing here registers them with
 * NotificationManager. Callers therefore apply the setters first and register afterwards, because
 * once a channel is registered the app can no longer change most of its settings.
 */
package com.google.android.material.checkbox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.StrictMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AppNotificationHelper
{

	public static NotificationChannel createExamChannel()
	{
        // High importance lets this channel make sound and show heads-up; the system keys channels
        // on the id "exams", so changing it yields a separate channel.
        return new NotificationChannel("exams", "Exam Schedule", NotificationManager.IMPORTANCE_HIGH);
    }

	public static void makeChannelLockscreenPublic(NotificationChannel notificationChannel)
	{
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

	public static NotificationChannel createLaundryChannel()
	{
        // Default importance makes sound but does not pop up on screen.
        return new NotificationChannel("laundry_notifications", "Laundry Notifications", NotificationManager.IMPORTANCE_DEFAULT);
    }

	public static void makeChannelLockscreenPrivate(NotificationChannel notificationChannel)
	{
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

	public static NotificationChannel createVtopChannel()
	{
        return new NotificationChannel("vtop_notifications", "VTOP Notifications", NotificationManager.IMPORTANCE_HIGH);
    }

	public static NotificationChannel getFcmFallbackChannel(NotificationManager notificationManager)
	{
        // Returns null if no channel with this id has been registered yet;
        // createFcmFallbackChannel builds one with the same id.
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

	public static NotificationChannel createFcmFallbackChannel(String channelName)
	{
        return new NotificationChannel("fcm_fallback_notification_channel", channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }

	public static void setVtopDescription(NotificationChannel notificationChannel)
	{
        notificationChannel.setDescription("Notifications for VTOP app announcements and alerts");
    }

	public static void requestPinWidget(AppWidgetManager appWidgetManager, ComponentName receiverComponent)
	{
        // With null extras and a null success callback, the launcher may still show its pin
        // prompt, but the caller is never told whether the widget was added.
        appWidgetManager.requestPinAppWidget(receiverComponent, null, null);
    }

	public static void clipOutRect(Canvas canvas, RectF rect)
	{
        canvas.clipOutRect(rect);
    }

	public static void detectUnbufferedIo(StrictMode.ThreadPolicy.Builder threadPolicyBuilder)
	{
        threadPolicyBuilder.detectUnbufferedIo();
    }

	public static void deleteFile(Path path) throws IOException
	{
        // Does nothing when the path is missing, but still throws for a non-empty directory or an
        // I/O failure.
        Files.deleteIfExists(path);
    }

	public static NotificationChannel createUpdateChannel()
	{
        return new NotificationChannel("update_notifications", "App Updates", NotificationManager.IMPORTANCE_HIGH);
    }

	public static void enableLights(NotificationChannel notificationChannel)
	{
        notificationChannel.enableLights(true);
    }

	public static NotificationChannel createApplicationChannel()
	{
        // Low importance posts without sound.
        return new NotificationChannel("application", "Application", NotificationManager.IMPORTANCE_LOW);
    }

	public static void enableVibration(NotificationChannel notificationChannel)
	{
        notificationChannel.enableVibration(true);
    }

	public static NotificationChannel createUpcomingChannel()
	{
        return new NotificationChannel("upcoming", "Upcoming Classes", NotificationManager.IMPORTANCE_HIGH);
    }

	public static void setStudentCcDescription(NotificationChannel notificationChannel)
	{
        notificationChannel.setDescription("Notifications when a new StudentCC version is released");
    }

	public static NotificationChannel createOngoingChannel()
	{
        return new NotificationChannel("ongoing", "Ongoing Classes", NotificationManager.IMPORTANCE_HIGH);
    }

	public static void disableVibration(NotificationChannel notificationChannel)
	{
        notificationChannel.enableVibration(false);
    }
}
