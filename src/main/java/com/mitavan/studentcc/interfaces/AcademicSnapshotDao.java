package com.mitavan.studentcc.interfaces;

import com.mitavan.studentcc.planning.CourseData;

import java.util.ArrayList;

public interface AcademicSnapshotDao {
    ArrayList getExams();

    ArrayList getStaff();

    ArrayList getTimetable();

    ArrayList getCourses();

    ArrayList getMarks();

    ArrayList getAttendance();

    ArrayList getReceipts();

    /**
     * Gathers all seven lists into one Snapshot; getters run in constructor-argument order, not
     * declaration order.
     */
    default CourseData.Snapshot buildSnapshot() {
        return new CourseData.Snapshot(getCourses(), getMarks(), getAttendance(), getExams(), getTimetable(), getStaff(), getReceipts());
    }
}
