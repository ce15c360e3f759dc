package com.mitavan.studentcc.models;

/**
 * One attendance entry for a course. The boxed date may be null.
 */
public class AttendanceRecord {
    public int id;

    // Common fields
    public Integer courseId;
    public Long date; // Timestamp
    public String session;
    public String status;
    public String remarks;
    public String dateString; // Formatted date string for display purposes
}
