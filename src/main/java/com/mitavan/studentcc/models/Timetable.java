/*
 * Plain data holders for timetable rows: each row has an id, start and end times and one nullable
 * Integer per weekday, while AllData carries a slot's times, course details, venue, attendance and
 * simulated-absence values.
 */
package com.mitavan.studentcc.models;

public class Timetable {

    public int id;
    public String startTime;
    public String endTime;
    public Integer monday;
    public Integer tuesday;
    public Integer wednesday;
    public Integer thursday;
    public Integer friday;
    public Integer saturday;
    public Integer sunday;

    public static class AllData {
        public Integer attendancePercentage;
        public int slotId;
        public String startTime;
        public String endTime;
        public String courseCode;
        public String courseTitle;
        public String courseType;
        public String venue;
        public int simulatedMissedUnits;
        public Integer simulatedAttendancePercentage;
    }
}
