package com.mitavan.studentcc.models;

import java.util.Locale;

/**
 * One course of the GPA calculator: its credits and its (expected or published) grade letter.
 * Not stored in the database; the calculator keeps the list in memory. name is the course code
 * and title for courses imported from the synced courses, and null for courses added by hand.
 */
public class GPACourse {
    /** The VIT grade letters, best first. */
    private static final String[] GRADES = {"S", "A", "B", "C", "D", "E", "F", "N"};
    /** Grade points of each letter in GRADES: S 10 down to E 5; F (fail) and N (not completed) 0. */
    private static final int[] GRADE_POINTS = {10, 9, 8, 7, 6, 5, 0, 0};

    private String name;
    private double creditHours;
    private String grade;

    public GPACourse(double creditHours, String grade) {
        this(null, creditHours, grade);
    }

    public GPACourse(String name, double creditHours, String grade) {
        this.name = name;
        this.creditHours = creditHours;
        this.grade = grade;
    }

    public static String[] getAvailableGrades() {
        return GRADES.clone();
    }

    /** The text shown in the grade dropdown, e.g. "S (10)" for S. */
    public static String getGradeDisplayText(String grade) {
        return grade + " (" + getGradePoints(grade) + ")";
    }

    /**
     * The grade letter of a grade or of its display text ("A (9)" gives "A"), upper-cased, or null
     * when it is not one of the available grades.
     */
    public static String parseGrade(String text) {
        if (text == null) return null;
        String letter = text.trim().toUpperCase(Locale.ROOT);
        int space = letter.indexOf(' ');
        if (space >= 0) letter = letter.substring(0, space);
        for (String g : GRADES) {
            if (g.equals(letter)) return g;
        }
        return null;
    }

    /** Grade points of a grade (or its display text); 0 for a grade that is not available. */
    public static int getGradePoints(String grade) {
        String letter = parseGrade(grade);
        for (int i = 0; i < GRADES.length; i++) {
            if (GRADES[i].equals(letter)) return GRADE_POINTS[i];
        }
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCreditHours() {
        return creditHours;
    }

    public void setCreditHours(double creditHours) {
        this.creditHours = creditHours;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getGradePoints() {
        return getGradePoints(grade);
    }

    /**
     * The course's weighted grade points (grade points times credits), e.g. 36 for an A in a
     * 4-credit course. Their sum over the total credits is the GPA.
     */
    public double getCourseGPA() {
        return getGradePoints(grade) * creditHours;
    }
}
