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

import com.mitavan.studentcc.planning.AccountSnapshot;
import com.mitavan.studentcc.planning.ClassScheduler;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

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
    public static final class SkipProjection {
        public boolean hasSemesterData;
        public Date semesterEndDate;
        public boolean semesterEnded;
        public boolean inSkipWindow;
        public Date skipWindowStart;
        public int classDays;
        public int classHours;
        public float projectedPercent;
        public final LinkedHashMap<String, SubjectProjection> subjects = new LinkedHashMap<>();

        public static final class SubjectProjection {
            public String subjectCode;
            public String subjectName;
            public String subjectType;
            public boolean isElective;
            public boolean isLocked;
            public int totalHours;
            public int attendedHours;
            public int skippableHours;
            public float currentPercent;
            public float projectedPercentSubject;
        }
    }

    public SkipAdvisorEngine(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Runs the whole forecast in one pass; the snapshot supplies "today", so all date comparisons
     * use the snapshot's own clock and zone.
     */
    public SkipProjection buildProjection() {
        SkipProjection projection = new SkipProjection();
        try {
            AccountSnapshot snapshot = new com.mitavan.studentcc.planning.AccountLoader(appContext).load();
            ClassScheduler.ScheduleOverrides overrides = new ScheduleOverrideRepository(appContext).getOverrides(
                    new com.mitavan.studentcc.planning.AccountLoader.AccountSemesterKey(snapshot.accountId,
                            snapshot.semesterId));
            ClassScheduler scheduler = new ClassScheduler(snapshot, overrides);
            projection.hasSemesterData = scheduler.hasSemesterData();

            LocalDate today = snapshot.today();
            LocalDate semesterEnd = scheduler.semesterEnd;
            if (semesterEnd != null) {
                projection.semesterEndDate = toLegacyDate(semesterEnd);
                projection.semesterEnded = semesterEnd.isBefore(today);
                // The window covers the last seven days inclusive. With an end date of the 30th it
                // starts on the 24th, and both the 24th and the 30th count as inside.
                LocalDate skipStartLocal = semesterEnd.minusDays(6);
                projection.skipWindowStart = toLegacyDate(skipStartLocal);
                projection.inSkipWindow = !today.isBefore(skipStartLocal) && !today.isAfter(semesterEnd);
            }

            java.util.List<ClassScheduler.ClassSession> sessions = scheduler.hasSemesterData()
                    ? scheduler.upcomingSessions()
                    : java.util.Collections.emptyList();
            // The set counts distinct dates, so two sessions on the same day add one class day but
            // both of their units.
            java.util.Set<LocalDate> dailyClassDates = new HashSet<>();
            java.util.Map<String, Integer> remainingByCourse = new HashMap<>();
            int futureClassHours = 0;
            for (ClassScheduler.ClassSession session : sessions) {
                int units = session.units;
                dailyClassDates.add(session.date);
                remainingByCourse.put(session.courseCode,
                        remainingByCourse.getOrDefault(session.courseCode, 0) + units);
                futureClassHours += units;
            }
            projection.classDays = dailyClassDates.size();
            projection.classHours = futureClassHours;

            long projectedAttended = 0;
            long projectedConducted = 0;
            // Inactive subjects are left out of both the rows and the overall totals.
            for (AccountSnapshot.SubjectRecord subject : snapshot.subjects.values()) {
                if (!subject.active) {
                    continue;
                }
                String courseCode = subject.courseCode;
                int platformSkippableHours = scheduler.hasSemesterData()
                        ? remainingByCourse.getOrDefault(courseCode, 0)
                        : 0;
                boolean counted = subject.hasAttendance();
                Integer attended = subject.attended;
                Integer conducted = subject.conducted;
                if (counted) {
                    projectedAttended += attended;
                    projectedConducted += conducted;
                }

                SkipProjection.SubjectProjection row = new SkipProjection.SubjectProjection();
                row.subjectCode = courseCode;
                row.subjectName = subject.courseName.isEmpty() ? subject.courseTitle : subject.courseName;
                row.subjectType = subject.courseType();
                row.isElective = subject.elective;
                // Electives are locked inside the skip window or after the semester ends, so they
                // get zero skippable hours and their projection stays at the current percentage.
                boolean afterSemesterEnd = semesterEnd != null && projection.semesterEnded;
                row.isLocked = row.isElective && (projection.inSkipWindow || afterSemesterEnd);
                // totalHours holds the attended count and attendedHours the conducted count; the
                // projection below relies on this order.
                row.totalHours = attended != null ? attended : 0;
                row.attendedHours = conducted != null ? conducted : 0;
                row.currentPercent = subject.hasAttendance()
                        ? (float) com.mitavan.studentcc.planning.AttendanceCalculator.percentage(attended, conducted)
                        : 0f;

                int unlockedHours = row.isLocked ? 0 : platformSkippableHours;
                row.skippableHours = unlockedHours;

                float subjectProjectedPercent = subject.hasAttendance() ? row.currentPercent : 0f;
                // Projects attending every remaining unit. With 30 attended, 40 conducted and 10
                // future units, it computes the percentage of 40 out of 50. The check skips the
                // calculation when the denominator would be zero.
                if (subject.hasAttendance() && row.attendedHours + row.skippableHours > 0) {
                    subjectProjectedPercent = (float) com.mitavan.studentcc.planning.AttendanceCalculator.percentage(
                            row.totalHours + row.skippableHours,
                            row.attendedHours + row.skippableHours);
                }
                row.projectedPercentSubject = subjectProjectedPercent;

                projection.subjects.put(courseCode, row);
            }

            long futureHours = futureClassHours;
            // The overall figure adds all future session units to the counted subjects' attended
            // and conducted totals. With 120 of 150 attended and 30 future units, it gives 150 out
            // of 180, or 0 when nothing is conducted or scheduled.
            projection.projectedPercent = projectedConducted + futureHours > 0
                    ? (float) com.mitavan.studentcc.planning.AttendanceCalculator.percentage(
                    futureHours + projectedAttended,
                    projectedConducted + futureHours)
                    : 0f;
        } catch (Exception e) {
            Log.e(TAG, "Error calculating semester-end projection", e);
        }
        return projection;
    }

    /**
     * Converts to midnight in the snapshot's zone, so the Date matches the LocalDate the engine
     * compared; null passes through as null.
     */
    public static Date toLegacyDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(
                com.mitavan.studentcc.planning.AccountSnapshot.zoneId).toInstant());
    }

}
