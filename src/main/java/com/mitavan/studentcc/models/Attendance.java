/*
 * Per-course attendance counts; the boxed Integer fields stay null until assigned.
 */
package com.mitavan.studentcc.models;

public class Attendance {
    public int id;

    // Common fields
    public Integer courseId;
    public Integer total;
    public Integer attended;
    public Integer percentage;
}
