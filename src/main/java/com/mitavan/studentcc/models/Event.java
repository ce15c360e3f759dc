/*
 * Event submission record. The full constructor sets status to "pending" and submittedAt to now,
 * the is* checks compare status to fixed lowercase strings, and getFormattedDateRange turns
 * startTime and endTime into display text.
 */
package com.mitavan.studentcc.models;

import com.google.firebase.Timestamp;

import java.text.SimpleDateFormat;

/**
 * Represents an event in the StudentCC system
 */
public class Event {
    public String id;

    public String clubId;

    public String clubName;

    public String title;

    public String description;

    public String posterUrl;

    public Timestamp startTime;

    public Timestamp endTime;

    public String venue;

    public String submittedBy;

    public String status;

    public String rejectionReason;

    public Timestamp submittedAt;

    public Timestamp approvedAt;

    public String approvedBy;

    public Event() {
    }

    public Event(String clubId, String clubName, String title, String description,
                 Timestamp startTime, Timestamp endTime, String venue, String submittedBy) {
        this.clubId = clubId;
        this.clubName = clubName;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.venue = venue;
        this.submittedBy = submittedBy;
        this.status = "pending";
        this.submittedAt = Timestamp.now();
    }

    public boolean isApproved() {
        return "approved".equals(status);
    }

    public boolean isPending() {
        return "pending".equals(status);
    }

    /**
     * A null status makes all three checks return false.
     */
    public boolean isRejected() {
        return "rejected".equals(status);
    }

    /**
     * Get formatted date and time string
     */
    public String getFormattedDateRange() {
        // Without a start time nothing is formatted, so the result is empty even when endTime is
        // set.
        if (startTime == null) return "";

        // Both formats use the default locale and time zone, so month names and times follow the
        // device settings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

        String formatted = dateFormat.format(startTime.toDate()) +
                " at " + timeFormat.format(startTime.toDate());

        // Only the end time is appended, never its date, so an end on a later day still shows just
        // its time, as in "MMM dd, yyyy at 3:00 PM - 5:30 PM".
        if (endTime != null) {
            formatted += " - " + timeFormat.format(endTime.toDate());
        }

        return formatted;
    }
}
