/*
 * Holds a club record with Firebase Timestamps. The four-argument constructor starts it as
 * "pending" with createdAt set to now, and the is* checks compare status to fixed lowercase
 * strings.
 */
package com.mitavan.studentcc.models;

import com.google.firebase.Timestamp;

/**
 * Represents a club in the StudentCC system
 */
public class Club {
    public String id;

    public String name;

    public String description;

    public String logoUrl;

    public String leadEmail;

    public String leadName;

    public String status;

    public Timestamp createdAt;

    public Timestamp approvedAt;

    public String approvedBy;

    public Club() {
    }

    public Club(String name, String description, String leadEmail, String leadName) {
        this.name = name;
        this.description = description;
        this.leadEmail = leadEmail;
        this.leadName = leadName;
        this.status = "pending";
        this.createdAt = Timestamp.now();
    }

    /**
     * A null or unknown status makes all three checks return false.
     */
    public boolean isApproved() {
        return "approved".equals(status);
    }

    public boolean isPending() {
        return "pending".equals(status);
    }

    public boolean isRejected() {
        return "rejected".equals(status);
    }
}
