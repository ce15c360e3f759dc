/*
 * Stand-in for Firebase In-App Messaging (not served here): holds the data-collection setting and
 * records the analytics events that would trigger campaigns (there is no campaign server).
 */
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    public boolean automaticDataCollectionEnabled;
    private final List<String> triggeredEvents = new ArrayList<>();

    private FirebaseInAppMessaging() {}

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        automaticDataCollectionEnabled = enabled;
    }

    public synchronized void triggerEvent(String eventName) {
        triggeredEvents.add(eventName);
    }

    /** The events triggered so far, oldest first. */
    public synchronized List<String> getTriggeredEvents() {
        return new ArrayList<>(triggeredEvents);
    }
}
