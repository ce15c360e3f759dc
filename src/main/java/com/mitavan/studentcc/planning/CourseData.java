package com.mitavan.studentcc.planning;

import java.util.List;

/**
 * Planning data of one account and semester. Only the part the data layer fills is here: the
 * academic snapshot, read from the database in one transaction.
 */
public final class CourseData {

    /** Every row of the tables the planner reads, each list in the database's row order. */
    public static final class AcademicSnapshot {
        public final List courses;
        public final List slots;
        public final List timetable;
        public final List attendances;
        public final List attendanceRecords;
        public final List exams;
        public final List calendarEvents;

        public AcademicSnapshot(List courses, List slots, List timetable, List attendances, List attendanceRecords,
                List exams, List calendarEvents) {
            this.courses = courses;
            this.slots = slots;
            this.timetable = timetable;
            this.attendances = attendances;
            this.attendanceRecords = attendanceRecords;
            this.exams = exams;
            this.calendarEvents = calendarEvents;
        }
    }
}
