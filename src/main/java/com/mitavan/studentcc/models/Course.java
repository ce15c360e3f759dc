package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A course of the current semester. id is the portal's course id, supplied by the caller.
 */
@Entity(tableName = "courses")
public class Course {

    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id;
    @ColumnInfo(name = "code")
    public String code;
    @ColumnInfo(name = "title")
    public String title;
    @ColumnInfo(name = "type")
    public String type;
    @ColumnInfo(name = "credits")
    public Double credits;
    @ColumnInfo(name = "vtop_class_id")
    public String vtopClassId;
    @ColumnInfo(name = "semester_id")
    public String semesterId;
    @ColumnInfo(name = "course_system")
    public String courseSystem;
    @ColumnInfo(name = "venue")
    public String venue;
    @ColumnInfo(name = "faculty")
    public String faculty;

    /**
     * One row of the course joins (courses with slots, attendance or unread marks). Which fields
     * are filled depends on the query; the others stay null.
     */
    public static class AllData {
        public Integer courseId;
        public String courseCode;
        public String courseTitle;
        public String courseType;
        public Double credits;
        public String vtopClassId;
        public String semesterId;
        public String courseSystem;
        public String faculty;
        public String slot;
        public String venue;
        public Integer attendanceAttended;
        public Integer attendanceTotal;
        public Integer attendancePercentage;
        public Integer unreadMarkCount;
    }
}
