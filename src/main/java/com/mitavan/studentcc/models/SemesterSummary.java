package com.mitavan.studentcc.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors set subjects to a list, so it starts out non-null.
 */
public class SemesterSummary implements Serializable {
    public String semesterId;
    public String semesterName;
    public long syncTimestamp;
    public boolean isCompleted;

    public int totalClasses; // Total number of classes for this semester
    public float attendancePercentage;
    public float averageMarksPercentage; // Average of all subjects' marks %
    public String gpa;
    public String highestSubjectName; // Name of best performing subject
    public double highestSubjectScore; // Score/Percentage of best subject
    public String lowestSubjectName; // Name of worst performing subject
    public double lowestSubjectScore; // Score/Percentage of worst subject

    public String highestSubjectCode;
    public String lowestSubjectCode;
    public int courseCount;
    public int attendedClasses; // Total number of attended classes

    public List<SubjectStat> subjects; 

    /**
     * Leaves syncTimestamp at 0, unlike the two-argument constructor.
     */
    public SemesterSummary() {
        this.subjects = new ArrayList<>();
    }

    public SemesterSummary(String semesterId, String semesterName) {
        this.subjects = new ArrayList<>();
        this.semesterId = semesterId;
        this.semesterName = semesterName;
        // Stamped when the object is built, not when the data was fetched.
        this.syncTimestamp = System.currentTimeMillis();
    }

    // Nested class for subject-wise stats
    public static class SubjectStat implements Serializable {
        public String courseCode;
        public String courseTitle;
        public String courseType;
        public String grade;
        public float attendancePercentage;
        public float marksPercentage;
        public double marksScore;
        public double marksMax;
        public int credits;
        public int attended;
        public int total;

        public SubjectStat() {
        }

        /**
         * Only code, title and both percentages are set; the score, max, credits and counts stay 0
         * and grade and type stay null.
         */
        public SubjectStat(String code, String title, float attendance, float marks) {
            this.courseCode = code;
            this.courseTitle = title;
            this.attendancePercentage = attendance;
            this.marksPercentage = marks;
        }
    }
}
