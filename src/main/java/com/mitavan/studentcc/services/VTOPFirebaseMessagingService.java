/*
 * Handles pushes from Firebase Cloud Messaging. onMessageReceived takes the title and body from
 * the data payload first and falls back to the notification block. For update messages it fills in
 * default text. It stores an InAppMessage when a type is present, then posts a system notification
 * whose tap action depends on whether the push is an update, carries a URL or is plain.
 * UpdateNotificationManager's singleton supplies the context, the notification channels and the
 * update and URL checks. onNewToken keeps the latest token in private preferences.
 */
package com.mitavan.studentcc.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.core.InAppMessageStore;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mitavan.studentcc.activities.LauncherActivity;
import com.mitavan.studentcc.helpers.IdMatchPredicate;
import com.mitavan.studentcc.helpers.UpdateNotificationManager;
import com.mitavan.studentcc.models.InAppMessage;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tk.fenrenix.vtopchennai.R;

/**
 * Firebase Cloud Messaging service
 * 
 * This service handles:
 * - Push notification reception
 * - Storing received messages as in-app messages
 * - Notification display
 * - Token storage
 */
public class VTOPFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        
        remoteMessage.getFrom();
        remoteMessage.getMessageId();
        
        var updateManager = UpdateNotificationManager.getInstance(this);

        // A push with neither a non-empty data map nor a notification block is dropped with no
        // inbox entry and no notification.
        if ((remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) || remoteMessage.getNotification() != null) {
            // Extract message data
            var data = remoteMessage.getData() != null ? remoteMessage.getData() : Collections.<String, String>emptyMap();
            RemoteMessage.Notification notification = remoteMessage.getNotification();

            String type = data.get("type");
            String priority = data.get("priority");
            
            // Check if this is an update message
            boolean isUpdate = UpdateNotificationManager.isUpdateMessage(data);
            
            // Extract title and message from either notification or data payload
            String title = data.get("title");
            // A blank data title falls back to the notification title. For example, a data title
            // of spaces with a notification title of "Exam" gives "Exam".
            String notificationTitle = notification != null ? notification.getTitle() : null;
            if (title == null || title.trim().isEmpty()) {
                title = notificationTitle;
            }
            // Blank values become null here, so the checks below only need to test for null.
            if (title == null || title.trim().isEmpty()) {
                title = null; // Will be handled by validation below
            }
            
            String messageText = data.get("body");
            String notificationBody = notification != null ? notification.getBody() : null;
            if (messageText == null || messageText.trim().isEmpty()) {
                messageText = notificationBody;
            }
            if (messageText == null || messageText.trim().isEmpty()) {
                messageText = null; // Will be handled by validation below
            }
            
            // Handle update messages with default content if missing
            if (isUpdate) {
                // Only update messages get trimmed or default text; other titles and bodies keep
                // any surrounding spaces.
                if (title == null || title.trim().isEmpty()) {
                    String versionName = data.get("version_name");
                    if (versionName != null && !versionName.trim().isEmpty()) {
                        // After trimming, one leading v or V is removed because the template
                        // already adds "v", so the title never shows a doubled prefix.
                        String normalizedVersion = versionName.trim().replaceFirst("^[vV]", "");
                        title = "StudentCC v" + normalizedVersion + " Available!";
                    } else {
                        title = "StudentCC Update Available!";
                    }
                } else {
                    title = title.trim();
                }
                
                if (messageText == null || messageText.trim().isEmpty()) {
                    String versionName = data.get("version_name");
                    if (versionName != null && !versionName.trim().isEmpty()) {
                        String normalizedVersion = versionName.trim().replaceFirst("^[vV]", "");
                        messageText = "A new version of StudentCC (v" + normalizedVersion + ") is available. Update now to get the latest features, improvements and bug fixes.";
                    } else {
                        messageText = "A new version of StudentCC is available. Update now to get the latest features, improvements and bug fixes.";
                    }
                } else {
                    messageText = messageText.trim();
                }
            }
            
            // Update messages carry no action URL into the inbox, because their tap always opens
            // the app's update flow.
            String url = isUpdate ? null : UpdateNotificationManager.extractUrl(data);
            Context context = updateManager.context;
            
            final String finalTitle = title;
            final String finalMessage = messageText;

            // Store as in-app message
            if (type != null && finalTitle != null && finalMessage != null) {
                String messageId = "msg_" + System.currentTimeMillis();
                InAppMessageStore messageManager = InAppMessageStore.getInstance();
                String imageUrl = null;
                String actionUrl = url;
                String messagePriority = priority != null ? priority : "medium";

                if (messageId == null) {
                    messageId = UUID.randomUUID().toString();
                }

                InAppMessage inAppMessage = new InAppMessage();
                inAppMessage.id = messageId;
                inAppMessage.title = finalTitle;
                inAppMessage.message = finalMessage;
                inAppMessage.imageUrl = imageUrl;
                inAppMessage.actionUrl = actionUrl;
                inAppMessage.priority = messagePriority;
                inAppMessage.timestamp = System.currentTimeMillis();
                inAppMessage.isRead = false;

                // Keep at most 50 stored messages
                if (messageManager.getMessages().stream().noneMatch(new IdMatchPredicate(messageId, 0))) {
                    List messages = messageManager.getMessages();
                    messages.removeIf(new IdMatchPredicate(messageId, 0));
                    messages.add(inAppMessage);
                    // Sorting by timestamp, newest first, puts the newest messages first, so
                    // keeping the first 50 drops the oldest. With 51 messages, only the oldest one
                    // is discarded.
                    messages.sort((a, b) -> Long.compare(((InAppMessage) b).timestamp, ((InAppMessage) a).timestamp));
                    messageManager.saveMessages(messages.size() > 50 ? messages.subList(0, 50) : messages);
                    // The open inbox and Home reload on this broadcast.
                    context.sendBroadcast(new Intent("NEW_IN_APP_MESSAGE").setPackage(context.getPackageName()));
                }
                
                // Track push notification reception
                Bundle bundle = new Bundle();
                // Analytics is logged whenever the three fields are present, even when the store
                // was left unchanged; priority here is the raw value and may be null, unlike the
                // "medium" default stored in the entry.
                bundle.putString("message_type", type);
                bundle.putString("message_priority", priority);
                FirebaseAnalytics.getInstance(context).logEvent("message_received", bundle);
            } else {
                Log.w("FirebaseMessaging", "⚠️ Message missing required fields - skipping in-app message creation");
            }
            
            // Only show notification if there's actual content to display
            if ((finalTitle != null && !finalTitle.trim().isEmpty()) || 
                (finalMessage != null && !finalMessage.trim().isEmpty())) {
                
                // Ensure we have content for notification display
                String notificationTitleContent = finalTitle != null && !finalTitle.trim().isEmpty() ? 
                    finalTitle : context.getString(R.string.app_name);
                // A missing title or body is replaced by the app name so the notification never
                // shows an empty line.
                String notificationBodyContent = finalMessage != null && !finalMessage.trim().isEmpty() ? 
                    finalMessage : context.getString(R.string.app_name);
                
                boolean isUpdateNotification = UpdateNotificationManager.isUpdateMessage(data);
                
                final Intent intent;

                if (UpdateNotificationManager.isUpdateMessage(data)) {
                    intent = new Intent(context, LauncherActivity.class);
                    intent.setAction("com.mitavan.studentcc.ACTION_APP_UPDATE");
                    intent.putExtra("open_app_update", true);
                    intent.putExtra("force_update_check", true);

                    // Update details are trimmed and added as extras only when non-blank, so the
                    // launcher can see which fields the push supplied.
                    String tagName = data.get("tag_name");
                    if (tagName != null && !tagName.trim().isEmpty()) {
                        intent.putExtra("update_tag_name", tagName.trim());
                    }

                    String versionName = data.get("version_name");
                    if (versionName != null && !versionName.trim().isEmpty()) {
                        intent.putExtra("update_version_name", versionName.trim());
                    }

                    String versionCode = data.get("version_code");
                    if (versionCode != null && !versionCode.trim().isEmpty()) {
                        intent.putExtra("update_version_code", versionCode.trim());
                    }

                    // CLEAR_TOP with SINGLE_TOP brings back an existing launcher instance instead
                    // of stacking a new one, and NEW_TASK is needed to start an activity from
                    // outside an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    String url2 = UpdateNotificationManager.extractUrl(data);
                    if (!TextUtils.isEmpty(url2)) {
                        // A push carrying a URL opens it in whatever app handles ACTION_VIEW for
                        // that address, not in this app.
                        Uri uri = Uri.parse(url2);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent = new Intent(context, LauncherActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With no URL, every data pair is passed to the launcher as a string
                        // extra.
                        for (Map.Entry<String, String> entry : data.entrySet()) {
                            intent.putExtra(entry.getKey(), entry.getValue());
                        }
                    }
                }

                // Update pushes reuse request code 3001, so FLAG_UPDATE_CURRENT overwrites the
                // extras of the earlier pending intent. Other pushes take the low 24 bits of the
                // clock, giving a distinct pending intent per message; these codes repeat only
                // every 16,777,216 ms, about 4.7 hours.
                final int pendingIntentId = isUpdateNotification ? 3001 : (int) (System.currentTimeMillis() & 0xFFFFFF);

                PendingIntent contentIntent = PendingIntent.getActivity(context, pendingIntentId, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );

                // Channels are created before building, since on Android 8 and later a
                // notification posted to a channel that does not exist is not shown.
                updateManager.createNotificationChannels();

                String channelId = isUpdateNotification ? "update_notifications" : "vtop_notifications";
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_update_available)
                        .setContentTitle(notificationTitleContent)
                        .setContentText(notificationBodyContent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBodyContent))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                // DEFAULT_ALL applies the system default sound, vibration and lights.
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    int notificationId;
                    
                    // Use fixed notification ID for updates to prevent duplicates
                    if (isUpdateNotification) {
                        // The fixed id means a newer update notification replaces the one still
                        // showing.
                        notificationId = 3001;
                    } else {
                        // Masking with 0x7FFFFFFF clears the sign bit, so the id is always a
                        // non-negative int and each non-update push normally gets its own
                        // notification.
                        notificationId = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
                    }
                    
                    notificationManager.notify(notificationId, notificationBuilder.build());
                } else {
                    Log.e("FirebaseMessaging", "❌ NotificationManager is null - cannot show notification");
                }
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        // The token is written under "fcm_token", replacing any earlier one; apply writes it in
        // the background without blocking this callback.
        UpdateNotificationManager.getInstance(this).context
                .getSharedPreferences("firebase_messaging_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("fcm_token", token)
                .apply();
    }

    @Override
    public final void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public final void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public final void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        // Send failures are only logged, with the message id and the exception; nothing is
        // retried.
        Log.e("VTOPFCMService", "Message send error: " + msgId, exception);
    }
}
