package com.mitavan.studentcc.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a skip recommendation for a single day.
 * Contains information about whether skipping is safe and the impact on attendance.
 */
public class SkipRecommendation {
    public int id;
    public long date;                   // Timestamp for the date
    public String dayOfWeek;            // Name of the weekday
    public boolean isLongWeekend;       // True if the date is part of a long weekend
    public int numClasses;              // Number of classes scheduled
    public float overallAfterSkip;      // Overall attendance % after skipping
    public float currentOverall;        // Current overall attendance %
    public boolean canSkip;             // Whether skip is safe
    public boolean isRisky;             // Whether one subject is at risk
    public long calculatedAt;           // When this recommendation was calculated
    public boolean isHoliday;           // Whether this date is already marked as holiday
    public boolean hasLabs;             // True if any of the scheduled classes are labs
    public boolean hasClasses;          // True if classes exist on this date
    public String holidayName;          // Name of the holiday if isHoliday is true
    
    // Per-subject impacts
    public List<SubjectImpact> subjectImpacts = new ArrayList<>();
    
    // Classes on this date
    public List<ClassInfo> classes = new ArrayList<>();
    
    public SkipRecommendation() {}
    
    // Helper to get formatted date string
    public String getDisplayDate() {
        java.text.SimpleDateFormat sdf = 
            new java.text.SimpleDateFormat("EEEE, MMM dd", java.util.Locale.ENGLISH);
        return sdf.format(new java.util.Date(date));
    }
    
    // Get status label for display
    public String getStatusLabel() {
        if (!hasClasses) {
            return "No Classes";
        }
        if (canSkip && !isRisky) {
            return "Safe to Skip";
        } else if (isRisky) {
            return "Risky - One Subject Close";
        } else {
            return "Don't Skip";
        }
    }
    
    // Check if it's a perfect skip (safe, no risk, overall stays at least 85%)
    public boolean isSafeToSkip() {
        return canSkip && !isRisky && overallAfterSkip >= 85;
    }
    
    // Nested class for subject impact
    public static class SubjectImpact {
        public String courseCode;
        public String courseTitle;
        public float currentAttendance;
        public float afterSkipAttendance;
        public boolean isSafe;
    }
    
    // Nested class for class info
    public static class ClassInfo {
        public String courseCode;
        public String courseTitle;
        public String courseType;
        public String startTime;
        public String endTime;
    }
}
