/*
 * Bare holder with a static instance plus public context, Firebase Messaging and In-App Messaging
 * fields, and no methods.
 */
package app.core;

import android.content.Context;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;

public final class FirebaseHelper {
    public static FirebaseHelper instance;
    public Context context;
    public FirebaseMessaging messaging;
    public FirebaseInAppMessaging inAppMessaging;
}
