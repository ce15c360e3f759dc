/*
 * Stand-in for Firebase In-App Messaging (not served here): holds the data-collection setting.
 */
package com.google.firebase.inappmessaging;

public final class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    public boolean automaticDataCollectionEnabled;

    private FirebaseInAppMessaging() {}

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        automaticDataCollectionEnabled = enabled;
    }
}
