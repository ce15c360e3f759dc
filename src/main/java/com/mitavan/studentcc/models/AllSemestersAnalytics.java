/*
 * Holds totals and averages for attendance and marks across all semesters, a list of per-semester
 * summaries, and the semesters and subjects at the high and low ends. It implements Serializable,
 * so it can go through Java object serialization.
 */
package com.mitavan.studentcc.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllSemestersAnalytics implements Serializable {
    public float overallAttendancePercentage;
    public int totalConductedClasses;
    public int totalAttendedClasses;
    public float overallAverageMarks;
    public List<SemesterSummary> semesterSummaries;

    // Extreme achievements
    public String highestAttendanceSemesterName;
    public float highestAttendancePercentage;
    public String lowestAttendanceSemesterName;
    public float lowestAttendancePercentage;

    public String highestSubjectName;
    public String highestSubjectCode;
    public double highestSubjectScore;
    public String highestSubjectSemester;

    public String lowestSubjectName;
    public String lowestSubjectCode;
    public double lowestSubjectScore;
    public String lowestSubjectSemester;

    /**
     * The summary list starts empty, so callers can add to it without a null check; every other
     * field keeps its Java default of zero or null.
     */
    public AllSemestersAnalytics() {
        semesterSummaries = new ArrayList<>();
    }
}
