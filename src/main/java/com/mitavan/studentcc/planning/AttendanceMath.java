package com.mitavan.studentcc.planning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Attendance arithmetic of the planner: percentages, skip and attend counts, plan impact. */
public final class AttendanceMath {

    /** Units one course loses under a plan, with its percentage before and after. */
    public static final class CourseImpact {
        public final CourseData.CourseEntry course;
        public final int units;
        public final double percentBefore;
        public final double percentAfter;

        public CourseImpact(CourseData.CourseEntry course, int units, double percentBefore, double percentAfter) {
            this.course = course;
            this.units = units;
            this.percentBefore = percentBefore;
            this.percentAfter = percentAfter;
        }

        /** Whether the course still meets the course threshold after the planned misses. */
        public final boolean meets(AttendanceThresholds thresholds) {
            return Double.isNaN(percentAfter) || percentAfter >= thresholds.coursePercent;
        }
    }

    /**
     * The effect of missing the selected classes. Courses without attendance have NaN
     * percentages; the overall figures are NaN when no course has attendance.
     */
    public static final class MissedSlotsResult {
        public final List<CourseImpact> courses;
        public final int totalUnits;
        public final double overallBefore;
        public final double overallAfter;
        /** Whether the overall figure after the plan stays at or above the buffer threshold. */
        public final boolean withinBuffer;

        public MissedSlotsResult(List<CourseImpact> courses, int totalUnits, double overallBefore, double overallAfter,
                boolean withinBuffer) {
            this.courses = courses;
            this.totalUnits = totalUnits;
            this.overallBefore = overallBefore;
            this.overallAfter = overallAfter;
            this.withinBuffer = withinBuffer;
        }
    }

    /** attended / total in percent; 0 for a total of zero or less. */
    public static double percentage(long attended, long total) {
        return total <= 0 ? 0.0 : attended * 100.0 / total;
    }

    /** Whether attended / total is at least the target percentage (a total of 0 counts as met). */
    public static boolean isAboveTarget(long attended, long total, double target) {
        return total <= 0 || percentage(attended, total) >= target;
    }

    /** The most further classes that can be missed while staying at or above the target. */
    public static long skippableClasses(long attended, long total, double target) {
        if (target <= 0) return Long.MAX_VALUE;
        long skip = (long) Math.floor(attended * 100.0 / target - total + 1e-9);
        return Math.max(0L, skip);
    }

    /**
     * The fewest further classes to attend to reach the target; -1 when it can never be reached
     * (a target of 100% after a miss).
     */
    public static long classesToAttend(long attended, long total, double target) {
        if (isAboveTarget(attended, total, target)) return 0L;
        if (target >= 100.0) return -1L;
        long need = (long) Math.ceil((target * total - 100.0 * attended) / (100.0 - target) - 1e-9);
        return Math.max(0L, need);
    }

    // CourseDetailsCallback and AttendanceCalcListener call the four above under these names.
    public static double percent(long attended, long total) { return percentage(attended, total); }

    public static boolean meetsThreshold(long attended, long total, double target) { return isAboveTarget(attended, total, target); }

    public static long maxSkippable(long attended, long total, double target) { return skippableClasses(attended, total, target); }

    public static long classesNeeded(long attended, long total, double target) { return classesToAttend(attended, total, target); }

    /**
     * Counts the units each course loses when the selected classes are missed, and the
     * percentages before and after, course by course (in first-seen order) and overall. Only
     * enabled courses count; a non-empty baseline that differs from the course data's marks a
     * stale selection, which then counts nothing.
     */
    public static MissedSlotsResult annotateSessions(CourseData courseData, ScheduleCalculator calculator,
            AttendanceThresholds thresholds, List<ScheduleCalculator.ScheduledClass> selected, String baseline) {
        Map<String, Integer> unitsByCourse = new LinkedHashMap<>();
        boolean stale = baseline != null && !baseline.isEmpty() && !baseline.equals(courseData.baseline);
        if (!stale) {
            for (ScheduleCalculator.ScheduledClass session : selected) {
                CourseData.CourseEntry course = courseData.coursesByName.get(session.courseName);
                if (course == null || !course.enabled) continue;
                unitsByCourse.merge(session.courseName, session.units, Integer::sum);
            }
        }
        List<CourseImpact> impacts = new ArrayList<>();
        int totalUnits = 0;
        long attendedSum = 0, conductedSum = 0;
        for (CourseData.CourseEntry course : courseData.coursesByName.values()) {
            if (!course.enabled) continue;
            int units = unitsByCourse.getOrDefault(course.name, 0);
            if (course.hasAttendance()) {
                attendedSum += course.attended;
                conductedSum += course.conducted;
            }
            if (units <= 0) continue;
            totalUnits += units;
            double before = course.hasAttendance() ? percentage(course.attended, course.conducted) : Double.NaN;
            double after = course.hasAttendance() ? percentage(course.attended, (long) course.conducted + units) : Double.NaN;
            impacts.add(new CourseImpact(course, units, before, after));
        }
        long missedWithAttendance = 0;
        for (CourseImpact impact : impacts) if (impact.course.hasAttendance()) missedWithAttendance += impact.units;
        double overallBefore = conductedSum > 0 ? percentage(attendedSum, conductedSum) : Double.NaN;
        double overallAfter = conductedSum > 0 ? percentage(attendedSum, conductedSum + missedWithAttendance) : Double.NaN;
        boolean withinBuffer = Double.isNaN(overallAfter) || overallAfter >= thresholds.bufferPercent;
        return new MissedSlotsResult(Collections.unmodifiableList(impacts), totalUnits, overallBefore, overallAfter,
                withinBuffer);
    }
}
