/*
 * Produces the class list shown for one selected date. buildDaySchedule loads course data, scope,
 * overrides and plans, and asks ScheduleCalculator for the classes that the calendar allows on
 * that date. When the calendar yields none, it falls back to the plain weekday timetable.
 * toTimetableEntries turns each ScheduledClass into a Timetable.AllData row that carries current
 * and simulated attendance.
 */
package com.mitavan.studentcc.planning;

import android.content.Context;

import com.mitavan.studentcc.models.Timetable;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Builds view data for the selected day. */
public final class DayScheduleBuilder {
  /** Classes for one day and whether that day is non-instructional. */
  public static final class DaySchedule {

    /**
     * Classes resolved through the calendar for the date; empty on holidays, on cancelled days and
     * after the last day.
     */
    public final List<Timetable.AllData> scheduledClasses;

    /**
     * Same list as scheduledClasses when that list is non-empty, otherwise the weekday timetable
     * for the date.
     */
    public final List<Timetable.AllData> weekdayClasses;

    public final boolean nonInstructional;

    public DaySchedule(
        List<Timetable.AllData> scheduledClasses,
        List<Timetable.AllData> weekdayClasses,
        boolean nonInstructional) {
      this.scheduledClasses = scheduledClasses;
      this.weekdayClasses = weekdayClasses;
      this.nonInstructional = nonInstructional;
    }
  }

  /** Builds the calendar class list and weekday fallback using one academic snapshot. */
  public static DaySchedule buildDaySchedule(Context context, LocalDate date) {
    CourseData courseData = new SnapshotManager(context).computeState();
    ScheduleOverrideRepository overrideRepository = new ScheduleOverrideRepository(context);
    SnapshotManager.ScopeKey scope =
        new SnapshotManager.ScopeKey(courseData.account, courseData.semester);
    // Migration is invoked before loadOverrides, so the calculator is built from the overrides the
    // repository holds afterwards.
    overrideRepository.migrateLegacyOverrides(context, scope);
    ScheduleCalculator calculator =
        new ScheduleCalculator(courseData, overrideRepository.loadOverrides(scope));

    // No account or semester: return an empty schedule.
    if (scope.account.isEmpty() || scope.semester.isEmpty()) {
      return new DaySchedule(
          Collections.emptyList(), Collections.emptyList(), false);
    }

    // Planned sessions from stored plans supply the simulated attendance figures on each row.
    AttendanceSummaryBuilder.AttendanceSummary attendanceSummary =
        AttendanceSummaryBuilder.summarizePlans(
            courseData,
            calculator,
            new PlanRepository(context).loadPlans(scope));
    // futureOnly is false, so past meetings, disabled courses and cancelled classes of the date
    // are kept.
    List<Timetable.AllData> scheduledClasses =
        toTimetableEntries(
            courseData,
            calculator.classesBetween(date, date, false),
            attendanceSummary);
    boolean nonInstructional =
        calculator.isNonInstructional(date);
    // Maps Monday through Saturday to 1..6 and Sunday to 0, the day-order numbering
    // ScheduleCalculator uses.
    int weekday = date.getDayOfWeek().getValue() % 7;

    // Example: a date after the last instructional day yields no calendar classes, so that
    // weekday's usual classes are shown while nonInstructional is true.
    List<Timetable.AllData> weekdayClasses = scheduledClasses.isEmpty()
            ? toTimetableEntries(
                courseData,
                calculator.classesOn(weekday, date),
                attendanceSummary)
            : scheduledClasses;

    return new DaySchedule(
        Collections.unmodifiableList(scheduledClasses),
        Collections.unmodifiableList(weekdayClasses),
        nonInstructional);
  }

  /** Converts scheduled sessions to the Timetable presentation model. */
  public static ArrayList<Timetable.AllData> toTimetableEntries(
      CourseData courseData,
      List<ScheduleCalculator.ScheduledClass> scheduledClasses,
      AttendanceSummaryBuilder.AttendanceSummary attendanceSummary) {
    ArrayList<Timetable.AllData> entries = new ArrayList<>();
    for (ScheduleCalculator.ScheduledClass scheduledClass : scheduledClasses) {
      CourseData.CourseEntry course = courseData.coursesByName.get(scheduledClass.courseName);
      // Sessions whose course name is not in coursesByName produce no row.
      if (course == null) {
        continue;
      }
      Timetable.AllData entry = new Timetable.AllData();
      entry.courseTitle = course.title();
      entry.courseCode = course.code;
      entry.courseType = course.isLab ? "lab" : course.type;
      entry.startTime = scheduledClass.startTime.toString();
      entry.endTime = scheduledClass.endTime.toString();
      entry.venue = course.venue;
      // Floor of AttendanceMath.percentage(attended, conducted), or null when the course has no
      // attendance data.
      entry.attendancePercentage = course.hasAttendance()
          ? Integer.valueOf(
              (int) Math.floor(
                  AttendanceMath.percentage(course.attended.intValue(), course.conducted.intValue())))
          : null;
      int plannedUnits = attendanceSummary.plannedUnitsFor(course.name);
      // Planned units are added to the conducted count to show the percentage if those sessions
      // are missed; the sum is taken in long so it cannot wrap.
      if (plannedUnits > 0 && course.hasAttendance()) {
        entry.simulatedMissedUnits = plannedUnits;
        entry.simulatedAttendancePercentage =
            (int)
                Math.floor(
                    AttendanceMath.percentage(
                        course.attended.intValue(), (long) course.conducted.intValue() + plannedUnits));
      }
      // Takes the first slot in slotsById iteration order that belongs to the course; slotId stays
      // unset if no slot does.
      for (CourseData.SlotInfo slot : courseData.slotsById.values()) {
        if (slot.courseId == course.id) {
          entry.slotId = slot.id;
          break;
        }
      }
      entries.add(entry);
    }
    return entries;
  }
}
