/*
 * Holds an in-app message. The three-argument constructor marks it unread, normal priority and
 * timestamped now, and the helper methods report action, image, priority and a relative age
 * string.
 */
package com.mitavan.studentcc.models;

/**
 * Model class for in-app messages
 */
public class InAppMessage {
    public String id;
    public String title;
    public String message;
    public String messageType;
    public String imageUrl;
    public String actionUrl;
    public long timestamp;
    public boolean isRead;
    public String priority; // high, normal

    public InAppMessage() {
    }

    public InAppMessage(String id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.timestamp = System.currentTimeMillis();
        this.isRead = false;
        this.priority = "normal";
    }

    public boolean hasAction() {
        // A blank or whitespace-only URL counts as absent.
        return actionUrl != null && !actionUrl.trim().isEmpty();
    }

    public boolean hasImage() {
        return imageUrl != null && !imageUrl.trim().isEmpty();
    }

    public boolean isHighPriority() {
        // Only the exact lowercase "high" counts; null or "High" does not.
        return "high".equals(priority);
    }

    public String getFormattedTime() {
        long now = System.currentTimeMillis();
        // Each unit rounds down, so a diff of 7,500,000 ms gives "2h ago"; a future timestamp
        // gives a negative diff, which lands in "Just now".
        long diff = now - timestamp;
        
        if (diff < 60000) { // Less than 1 minute
            return "Just now";
        } else if (diff < 3600000) { // Less than 1 hour
            long minutes = diff / 60000;
            return minutes + "m ago";
        } else if (diff < 86400000) { // Less than 1 day
            long hours = diff / 3600000;
            return hours + "h ago";
        } else {
            long days = diff / 86400000;
            return days + "d ago";
        }
    }
}
