/*
 * Follow record for a club; the three-argument constructor sets subscribedAt to now only when
 * subscribed is true and leaves it null otherwise.
 */
package com.mitavan.studentcc.models;

import com.google.firebase.Timestamp;

/**
 * Represents a club subscription (follow) record
 */
public class ClubSubscription {
    public String clubId;

    public String clubName;

    public boolean subscribed;

    public Timestamp subscribedAt;

    /**
     * The no-argument constructor leaves subscribed false and subscribedAt null.
     */
    public ClubSubscription() {
    }

    public ClubSubscription(String clubId, String clubName, boolean subscribed) {
        this.clubId = clubId;
        this.clubName = clubName;
        this.subscribed = subscribed;
        if (subscribed) {
            this.subscribedAt = Timestamp.now();
        }
    }
}
