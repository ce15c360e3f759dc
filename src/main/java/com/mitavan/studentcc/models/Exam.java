/*
 * An exam record that names its course by a numeric courseId, plus a nested AllData form that
 * carries the same venue, seat and time details.
 */
package com.mitavan.studentcc.models;

import java.util.List;

public class Exam {
    public int id;

    // Common fields
    public String title;
    public Integer courseId;
    public String venue;
    public Integer seatNumber;
    public String seatLocation;
    public Long startTime;
    public Long endTime;

    /**
     * Unlike the outer class, AllData names the course by code and title instead of courseId, and
     * adds a slot and a list of slots.
     */
    public static class AllData {
        public List<String> slots;
        public String slot;
        public String courseCode;
        public String courseTitle;
        public String venue;
        public Integer seatNumber;
        public String seatLocation;
        public Long startTime;
        public Long endTime;
    }
}
