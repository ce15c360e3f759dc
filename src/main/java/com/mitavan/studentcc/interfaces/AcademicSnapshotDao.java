package com.mitavan.studentcc.interfaces;

import com.mitavan.studentcc.planning.CourseData;

import java.util.ArrayList;

public interface AcademicSnapshotDao {
    ArrayList getAttendances();

    ArrayList getCalendarEvents();

    ArrayList getAttendanceRecords();

    ArrayList getCourses();

    ArrayList getSlots();

    ArrayList getTimetable();

    ArrayList getExams();

    /**
     * Gathers all seven lists into one AcademicSnapshot; getters run in constructor-argument order,
     * not declaration order.
     */
    default CourseData.AcademicSnapshot buildSnapshot() {
        return new CourseData.AcademicSnapshot(getCourses(), getSlots(), getTimetable(), getAttendances(), getAttendanceRecords(), getExams(), getCalendarEvents());
    }
}
