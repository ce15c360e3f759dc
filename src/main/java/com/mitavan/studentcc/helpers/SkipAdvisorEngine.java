/*
 * Builds an end-of-semester attendance forecast from the account snapshot and the schedule
 * overrides for its account and semester. It marks whether today falls in the final seven-day skip
 * window and totals the remaining scheduled class units per course. It then produces per-subject
 * rows plus an overall figure, assuming every remaining class is attended. Any exception is
 * logged, and whatever part of the projection was already filled is returned.
 */
package com.mitavan.studentcc.helpers;

import android.content.Context;
import android.util.Log;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.SkipRecommendation;
import com.mitavan.studentcc.planning.AttendanceMath;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.ScheduleCalculator;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;
import com.mitavan.studentcc.planning.SnapshotManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Semester-end attendance projection helper.
 */
public final class SkipAdvisorEngine {

    private static final String TAG = "SkipAdvisorEngine";

    public final Context appContext;

    public double targetPercent = 85.0;

    public double minimumPercent = 75.0;

    /**
     * Mutable result holder. Fields left unset by an early failure keep their defaults: false, 0
     * or null.
     */
    public static final class SemesterProjection {
        public boolean hasSemesterData;
        /** The last instructional day (LID). */
        public Date semesterEnd;
        public boolean isPastEnd;
        /** Whether today is in the final seven days (the FAT lab week, when lab attendance locks). */
        public boolean isCurrentWeek;
        public Date weekStart;
        /** Days that still have classes, and the class units on them. */
        public int remainingDays;
        public int remainingClasses;
        public float progress;
        /** Keyed by the planning course name (CourseData.CourseEntry.name). */
        public final LinkedHashMap<String, CourseProjection> courses = new LinkedHashMap<>();

        public static final class CourseProjection {
            public String courseCode;
            public String courseTitle;
            public String category;
            public boolean lab;
            public boolean fatLabWeek;
            public int attended;
            public int total;
            public int remaining;
            public float percent;
            public float maxPercent;
        }
    }

    public SkipAdvisorEngine(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Runs the whole forecast in one pass; the snapshot supplies "today", so all date comparisons
     * use the snapshot's own clock and zone.
     */
    public SemesterProjection buildProjection() {
        SemesterProjection projection = new SemesterProjection();
        try {
            CourseData snapshot = new SnapshotManager(appContext).computeState();
            ScheduleCalculator.ScheduleOverrides overrides = new ScheduleOverrideRepository(appContext).loadOverrides(
                    new SnapshotManager.ScopeKey(snapshot.account, snapshot.semester));
            ScheduleCalculator scheduler = new ScheduleCalculator(snapshot, overrides);
            projection.hasSemesterData = scheduler.hasLastDay();

            LocalDate today = snapshot.today();
            LocalDate semesterEnd = scheduler.lastDay;
            if (semesterEnd != null) {
                projection.semesterEnd = toLegacyDate(semesterEnd);
                projection.isPastEnd = semesterEnd.isBefore(today);
                // The window covers the last seven days inclusive. With an end date of the 30th it
                // starts on the 24th, and both the 24th and the 30th count as inside.
                LocalDate skipStartLocal = semesterEnd.minusDays(6);
                projection.weekStart = toLegacyDate(skipStartLocal);
                projection.isCurrentWeek = !today.isBefore(skipStartLocal) && !today.isAfter(semesterEnd);
            }

            java.util.List<ScheduleCalculator.ScheduledClass> sessions = scheduler.hasLastDay()
                    ? scheduler.allClasses()
                    : java.util.Collections.emptyList();
            // The set counts distinct dates, so two sessions on the same day add one class day but
            // both of their units.
            java.util.Set<LocalDate> dailyClassDates = new HashSet<>();
            java.util.Map<String, Integer> remainingByCourse = new HashMap<>();
            int futureClassHours = 0;
            for (ScheduleCalculator.ScheduledClass session : sessions) {
                int units = session.units;
                dailyClassDates.add(session.date);
                remainingByCourse.put(session.courseName,
                        remainingByCourse.getOrDefault(session.courseName, 0) + units);
                futureClassHours += units;
            }
            projection.remainingDays = dailyClassDates.size();
            projection.remainingClasses = futureClassHours;

            long projectedAttended = 0;
            long projectedConducted = 0;
            // Inactive subjects are left out of both the rows and the overall totals.
            for (CourseData.CourseEntry subject : snapshot.courses) {
                if (!subject.enabled) {
                    continue;
                }
                String courseCode = subject.name;
                int platformSkippableHours = scheduler.hasLastDay()
                        ? remainingByCourse.getOrDefault(courseCode, 0)
                        : 0;
                boolean counted = subject.hasAttendance();
                Integer attended = subject.attended;
                Integer conducted = subject.conducted;
                if (counted) {
                    projectedAttended += attended;
                    projectedConducted += conducted;
                }

                SemesterProjection.CourseProjection row = new SemesterProjection.CourseProjection();
                row.courseCode = courseCode;
                row.courseTitle = subject.title();
                row.category = subject.type;
                row.lab = subject.isLab;
                // Labs are locked inside the skip window or after the semester ends, so they
                // get zero skippable hours and their projection stays at the current percentage.
                boolean afterSemesterEnd = semesterEnd != null && projection.isPastEnd;
                row.fatLabWeek = row.lab && (projection.isCurrentWeek || afterSemesterEnd);
                row.attended = attended != null ? attended : 0;
                row.total = conducted != null ? conducted : 0;
                row.percent = subject.hasAttendance()
                        ? (float) AttendanceMath.percentage(attended, conducted)
                        : 0f;

                int unlockedHours = row.fatLabWeek ? 0 : platformSkippableHours;
                row.remaining = unlockedHours;

                float subjectProjectedPercent = subject.hasAttendance() ? row.percent : 0f;
                // Projects attending every remaining unit. With 30 attended, 40 conducted and 10
                // future units, it computes the percentage of 40 out of 50. The check skips the
                // calculation when the denominator would be zero.
                if (subject.hasAttendance() && row.total + row.remaining > 0) {
                    subjectProjectedPercent = (float) AttendanceMath.percentage(
                            row.attended + row.remaining,
                            row.total + row.remaining);
                }
                row.maxPercent = subjectProjectedPercent;

                projection.courses.put(courseCode, row);
            }

            long futureHours = futureClassHours;
            // The overall figure adds all future session units to the counted subjects' attended
            // and conducted totals. With 120 of 150 attended and 30 future units, it gives 150 out
            // of 180, or 0 when nothing is conducted or scheduled.
            projection.progress = projectedConducted + futureHours > 0
                    ? (float) AttendanceMath.percentage(
                    futureHours + projectedAttended,
                    projectedConducted + futureHours)
                    : 0f;
        } catch (Exception e) {
            Log.e(TAG, "Error calculating semester-end projection", e);
        }
        return projection;
    }

    /**
     * Advice for skipping every class of one day: the classes the schedule (with its overrides
     * and holidays) has on that date, each course's attendance after missing them, and the
     * overall figure after missing all of them. The day can be skipped when every course stays at
     * or above minimumPercent; it is risky when a course would then be below targetPercent. The
     * overall figure counts the given attendance rows, like currentOverall. Any exception is
     * logged and the advice built so far is returned.
     */
    public SkipRecommendation buildSkipRecommendation(Date date, String dayName, List<Attendance> attendanceList, float currentOverall) {
        SkipRecommendation recommendation = new SkipRecommendation();
        recommendation.date = date.getTime();
        recommendation.dayOfWeek = dayName;
        recommendation.currentOverall = currentOverall;
        recommendation.overallAfterSkip = currentOverall;
        recommendation.calculatedAt = System.currentTimeMillis();
        try {
            CourseData snapshot = new SnapshotManager(appContext).computeState();
            ScheduleCalculator scheduler = new ScheduleCalculator(snapshot, new ScheduleOverrideRepository(appContext).loadOverrides(
                    new SnapshotManager.ScopeKey(snapshot.account, snapshot.semester)));
            Map<String, CourseData.CourseEntry> coursesByName = new HashMap<>();
            for (CourseData.CourseEntry course : snapshot.courses) {
                coursesByName.put(course.name, course);
            }
            DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);
            LocalDate day = date.toInstant().atZone(CourseData.ZONE).toLocalDate();
            // Missed class units per course, in the order of the day's classes.
            LinkedHashMap<String, Integer> missedByCourse = new LinkedHashMap<>();
            for (ScheduleCalculator.ScheduledClass session : scheduler.classesBetween(day, day, false)) {
                CourseData.CourseEntry course = coursesByName.get(session.courseName);
                if (course == null) {
                    continue;
                }
                SkipRecommendation.ClassInfo info = new SkipRecommendation.ClassInfo();
                info.courseCode = course.code;
                info.courseTitle = course.title();
                info.courseType = course.type;
                info.startTime = session.startTime != null ? session.startTime.format(timeFormat) : "";
                info.endTime = session.endTime != null ? session.endTime.format(timeFormat) : "";
                recommendation.classes.add(info);
                recommendation.hasLabs |= course.isLab;
                missedByCourse.put(course.name, missedByCourse.getOrDefault(course.name, 0) + session.units);
            }
            recommendation.numClasses = recommendation.classes.size();
            recommendation.hasClasses = !recommendation.classes.isEmpty();

            boolean allSafe = true;
            boolean belowTarget = false;
            int missedUnits = 0;
            for (Map.Entry<String, Integer> missed : missedByCourse.entrySet()) {
                missedUnits += missed.getValue();
                CourseData.CourseEntry course = coursesByName.get(missed.getKey());
                // A course without attendance yet cannot drop, so it gets no impact row.
                if (!course.hasAttendance()) {
                    continue;
                }
                SkipRecommendation.SubjectImpact impact = new SkipRecommendation.SubjectImpact();
                impact.courseCode = course.code;
                impact.courseTitle = course.title();
                impact.currentAttendance = (float) AttendanceMath.percentage(course.attended, course.conducted);
                impact.afterSkipAttendance = (float) AttendanceMath.percentage(course.attended, course.conducted + missed.getValue());
                impact.isSafe = impact.afterSkipAttendance >= minimumPercent;
                allSafe &= impact.isSafe;
                belowTarget |= impact.afterSkipAttendance < targetPercent;
                recommendation.subjectImpacts.add(impact);
            }

            long attended = 0;
            long total = 0;
            for (Attendance attendance : attendanceList) {
                if (attendance.attended != null && attendance.total != null) {
                    attended += attendance.attended;
                    total += attendance.total;
                }
            }
            if (total + missedUnits > 0) {
                recommendation.overallAfterSkip = (float) AttendanceMath.percentage(attended, total + missedUnits);
            }
            recommendation.canSkip = recommendation.hasClasses && allSafe;
            recommendation.isRisky = recommendation.canSkip && belowTarget;
        } catch (Exception e) {
            Log.e(TAG, "Error building skip recommendation", e);
        }
        return recommendation;
    }

    /**
     * Converts to midnight in the snapshot's zone, so the Date matches the LocalDate the engine
     * compared; null passes through as null.
     */
    public static Date toLegacyDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(
                CourseData.ZONE).toInstant());
    }

}
