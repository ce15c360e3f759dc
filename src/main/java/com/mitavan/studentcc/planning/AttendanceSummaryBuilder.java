/*
 * Computes an attendance summary that combines recorded attendance with sessions the user plans to
 * skip. summarizeForContext loads course data, the account and semester scope, schedule overrides
 * and stored plans, then hands them to summarizePlans. summarizePlans totals attended and
 * conducted units over enabled courses and adds the units of each planned session that the
 * schedule still produces. AttendanceSummary freezes those totals and derives its percentages in
 * its constructor. A failed load or a missing scope yields emptySummary.
 */
package com.mitavan.studentcc.planning;

import android.content.Context;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Builds attendance summaries from planned sessions. */
public final class AttendanceSummaryBuilder {
  /** Planned units calculated from one set of plans. */
  public static final class AttendanceSummary {

    /**
     * Planned units keyed by course name; plannedUnitsFor reads from it, and when built by
     * summarizePlans its order is the order in which courses were first matched.
     */
    public final Map<String, Integer> plannedUnitsByCourse;

    /** Planned units keyed by course ID. */
    public final Map<Integer, Integer> plannedUnitsById;

    /**
     * Sum of units over the matched planned sessions, counted once per session key even when
     * several plans list the same session.
     */
    public final int plannedUnits;

    public final int attendedUnits;

    /**
     * summarizePlans passes the sum of conducted units of enabled courses with attendance here; it
     * is the denominator for attendancePercentage and part of totalUnits.
     */
    public final int missedUnits;

    public final int totalUnits;

    public final double attendancePercentage;

    public final double projectedPercentage;

    public final String label;

    /** @return planned units for one course name, or zero for a null name. */
    public final int plannedUnitsFor(String courseName) {
      if (courseName == null) {
        return 0;
      }
      return plannedUnitsByCourse.getOrDefault(courseName, 0);
    }

    public AttendanceSummary(
        Map<String, Integer> plannedUnitsByCourse,
        Map<Integer, Integer> plannedUnitsById,
        int plannedUnits,
        int attendedUnits,
        int missedUnits,
        String label) {
      // The maps are wrapped as read-only views over the caller's maps, which summarizePlans does
      // not touch after construction.
      this.plannedUnitsByCourse = Collections.unmodifiableMap(plannedUnitsByCourse);
      this.plannedUnitsById = Collections.unmodifiableMap(plannedUnitsById);
      this.plannedUnits = plannedUnits;
      this.attendedUnits = attendedUnits;
      this.missedUnits = missedUnits;
      this.totalUnits = plannedUnits + missedUnits;
      // Each percentage falls back to 0.0 when its denominator is zero, so an empty summary never
      // calls AttendanceMath.percentage. Example: attended 40, missedUnits 50 and planned 10 give
      // totalUnits 60 and a projectedPercentage from percentage(40, 60).
      this.attendancePercentage =
          missedUnits > 0 ? AttendanceMath.percentage(attendedUnits, missedUnits) : 0.0;
      this.projectedPercentage =
          totalUnits > 0 ? AttendanceMath.percentage(attendedUnits, totalUnits) : 0.0;
      this.label = label == null ? "" : label;
    }
  }

  /** @return empty summary without current attendance or pending planned units. */
  public static AttendanceSummary emptySummary() {
    return new AttendanceSummary(
        Collections.emptyMap(),
        Collections.emptyMap(),
        0,
        0,
        0,
        "");
  }

  /** Sums planned units for the sessions selected in each active plan. */
  public static AttendanceSummary summarizePlans(
      CourseData courseData,
      ScheduleCalculator scheduleCalculator,
      ArrayList<PlanRepository.Plan> plans) {
    // Only enabled courses with attendance data add to the recorded totals; planned units are
    // tallied separately below.
    int attendedUnits = 0;
    int missedUnitsBeforePlans = 0;
    for (CourseData.CourseEntry course : courseData.coursesByName.values()) {
      if (!course.enabled || !course.hasAttendance()) {
        continue;
      }
      attendedUnits += course.attended;
      missedUnitsBeforePlans += course.conducted;
    }

    Map<String, Integer> plannedByCourse = new LinkedHashMap<>();
    Map<Integer, Integer> plannedById = new HashMap<>();
    // Session keys already counted, shared across all plans, so a session selected by two plans
    // adds its units once and is credited to the earlier plan.
    Set<String> seenClasses = new HashSet<>();
    int plannedUnits = 0;
    String label = "";

    for (PlanRepository.Plan plan : plans) {
      // A plan is used only if it is non-null, not cancelled and has at least one session ID, and
      // its baseline is null, empty or equal to the current course data baseline.
      if (plan == null
          || plan.cancelled
          || plan.sessionIds == null
          || plan.sessionIds.isEmpty()
          || !(plan.baseline == null
              || plan.baseline.isEmpty()
              || plan.baseline.equals(courseData.baseline))) {
        continue;
      }

      LocalDate start = parseDate(plan.from);
      LocalDate end = parseDate(plan.to);
      // Missing, unparsable or reversed date ranges skip the plan instead of failing the whole
      // summary.
      if (start == null || end == null || end.isBefore(start)) {
        continue;
      }

      // A plan range over one year makes classesBetween throw; only that plan is skipped.
      Set<String> plannedKeys = new HashSet<>(plan.sessionIds);
      Iterable<ScheduleCalculator.ScheduledClass> scheduledClasses;
      try {
        // futureOnly is true, so past dates and meetings earlier today that have already started
        // are not counted as planned.
        scheduledClasses = scheduleCalculator.classesBetween(start, end, true);
      } catch (RuntimeException e) {
        continue;
      }
      boolean matchedPlan = false;
      for (ScheduleCalculator.ScheduledClass scheduledClass : scheduledClasses) {
        // Plan session IDs are compared with the courseName|date|start|end key built by
        // ScheduledClass.
        if (!plannedKeys.contains(scheduledClass.key) || !seenClasses.add(scheduledClass.key)) {
          continue;
        }
        matchedPlan = true;
        plannedUnits += scheduledClass.units;
        plannedByCourse.put(
            scheduledClass.courseName,
            plannedByCourse.getOrDefault(scheduledClass.courseName, 0) + scheduledClass.units);
        CourseData.CourseEntry course = courseData.coursesByName.get(scheduledClass.courseName);
        if (course != null) {
          // Per-ID totals are kept only for sessions whose course name resolves in coursesByName;
          // unresolved names still count in plannedByCourse and plannedUnits.
          plannedById.put(course.id, plannedById.getOrDefault(course.id, 0) + scheduledClass.units);
        }
      }
      // The label comes from the first plan that contributed at least one new session, and later
      // plans do not replace it.
      if (matchedPlan && label.isEmpty()) {
        label = plan.label == null ? "" : plan.label;
      }
    }

    return new AttendanceSummary(
        plannedByCourse, plannedById, plannedUnits, attendedUnits, missedUnitsBeforePlans, label);
  }

  /** Loads the stored snapshot, overrides and plans and summarizes them. */
  public static AttendanceSummary summarizeForContext(Context context) {
    if (context == null) {
      return emptySummary();
    }
    // Any exception while loading or computing state falls back to an empty summary.
    try {
      CourseData courseData = new SnapshotManager(context).computeState();
      SnapshotManager.ScopeKey scope =
          new SnapshotManager.ScopeKey(courseData.account, courseData.semester);
      if (scope.account.isEmpty() || scope.semester.isEmpty()) {
        // No account or semester is known yet.
        return emptySummary();
      }
      ScheduleCalculator.ScheduleOverrides overrides =
          new ScheduleOverrideRepository(context).loadOverrides(scope);
      ScheduleCalculator scheduleCalculator = new ScheduleCalculator(courseData, overrides);
      ArrayList<PlanRepository.Plan> plans = new PlanRepository(context).loadPlans(scope);
      return summarizePlans(courseData, scheduleCalculator, plans);
    } catch (Exception e) {
      // Any failure yields an empty summary.
      return emptySummary();
    }
  }

  /**
   * Accepts ISO yyyy-MM-dd text after trimming; blank or unparsable input returns null, so the
   * caller skips the plan.
   */
  private static LocalDate parseDate(String raw) {
    if (raw == null || raw.trim().isEmpty()) {
      return null;
    }
    try {
      return LocalDate.parse(raw.trim());
    } catch (Exception e) {
      return null;
    }
  }
}
