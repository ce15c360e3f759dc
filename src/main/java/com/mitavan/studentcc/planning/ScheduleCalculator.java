/*
 * Expands a course timetable into dated class occurrences. The constructor scans in-term calendar
 * entries for holidays, weekday swaps and last instructional days, then layers ScheduleOverrides
 * on top. classesBetween walks the range day by day and resolves each date to a day order, 0 for
 * Sunday through 6 for Saturday. It then calls collectClasses, which merges back-to-back meetings
 * of a course into one ScheduledClass with a unit count. allClasses keeps its first result in
 * cachedClasses, and classesOn and classesBetween sort by date, start time, then course name.
 */
package com.mitavan.studentcc.planning;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Computes scheduled class occurrences from course data and overrides. */
public final class ScheduleCalculator {
  /**
   * Stored adjustments. overrideByDate assigns a day order to a date, where a negative value means
   * no classes, and cancelledDates drops whole days. lastDayByCourse replaces per-course last
   * days, and endDate replaces the term's last day.
   */
  public static final class ScheduleOverrides {
    public final HashMap<LocalDate, Integer> overrideByDate = new HashMap<>();
    public final HashSet<LocalDate> cancelledDates = new HashSet<>();
    public final HashMap<String, LocalDate> lastDayByCourse = new HashMap<>();
    public LocalDate endDate;
  }

  public static final class ScheduledClass {
    public final String key;
    public final String courseName;
    public final String sessionCodes;
    public final LocalDate date;
    public final LocalTime startTime;
    public final LocalTime endTime;
    public final int units;
    public final boolean attendable;

    public ScheduledClass(
        String courseName,
        String sessionCodes,
        LocalDate date,
        LocalTime startTime,
        LocalTime endTime,
        int units,
        boolean attendable) {
      this.courseName = courseName;
      this.sessionCodes = sessionCodes;
      this.date = date;
      this.startTime = startTime;
      this.endTime = endTime;
      this.units = units;
      this.attendable = attendable;
      // The key identifies an occurrence by course, date and time span, and plan session IDs are
      // matched against it.
      this.key = courseName + "|" + date + "|" + startTime + "|" + endTime;
    }
  }

  public final CourseData courseData;
  public final ScheduleOverrides overrides;
  /**
   * Dates whose calendar text names a holiday, vacation, recess or non-instructional day.
   */
  public final HashMap<LocalDate, Boolean> holidays = new HashMap<>();
  /**
   * Dates whose calendar text says to follow another weekday's timetable, mapped to that weekday's
   * day order.
   */
  public final HashMap<LocalDate, Integer> weekdayOverrides = new HashMap<>();
  /**
   * Per-course last class day. Lab courses get the lab last day from the calendar, then
   * overrides.lastDayByCourse replaces the entries for the same course.
   */
  public final HashMap<String, LocalDate> lastDayByCourse = new HashMap<>();
  public final boolean hasCalendarEntries;
  /**
   * overrides.endDate if set, else the latest calendar last instructional day, else the latest lab
   * last day; null when none is known.
   */
  public final LocalDate lastDay;
  public final boolean lastDayOverridden;
  public List<ScheduledClass> cachedClasses;

  public ScheduleCalculator(CourseData courseData, ScheduleOverrides overrides) {
    this.courseData = courseData;
    this.overrides = overrides;
    LocalDate calendarLastInstructionalDay = null;
    LocalDate calendarLastLabDay = null;
    boolean hasEntries = false;

    for (CourseData.CalendarEntry entry : courseData.calendarEntries) {
      // Entries outside the semester's date window are ignored, and only in-term entries set
      // hasCalendarEntries.
      if (!isInTerm(entry.date, courseData.semester)) {
        continue;
      }
      String text = entry.text();
      // Matches the phrase, or lid or l.i.d as a whole word.
      boolean hasLastInstructionalDay =
          text.contains("last instructional day")
              || text.matches(".*\\b(lid|l\\.i\\.d)\\b.*");
      boolean hasExplicitLastLabClass =
          text.contains("last lab class")
              || text.contains("last laboratory class")
              || text.contains("last lab instructional day");
      // A last instructional day that refers to labs marks the last lab day.
      boolean hasLabSpecificLastInstructionalDay =
          hasLastInstructionalDay
              && (text.matches(".*\\b(?:lid|l\\.i\\.d)\\b\\s*(?:for\\s+)?lab\\b.*")
                  || (text.contains("lab")
                      && !text.contains("theory")
                      && !text.contains("lab fat")));

      LocalDate date = entry.date;
      // A lab last day updates calendarLastLabDay and is stamped on every lab course, but it never
      // becomes the general last instructional day.
      if (hasExplicitLastLabClass || hasLabSpecificLastInstructionalDay) {
        if (calendarLastLabDay == null || date.isAfter(calendarLastLabDay)) {
          calendarLastLabDay = date;
        }
        for (CourseData.CourseEntry course : courseData.coursesByName.values()) {
          if (course.isLab) {
            lastDayByCourse.put(course.name, date);
          }
        }
      } else if (hasLastInstructionalDay
          && (calendarLastInstructionalDay == null
              || date.isAfter(calendarLastInstructionalDay))) {
        calendarLastInstructionalDay = date;
      }
      if (text.contains("holiday")
          || text.contains("vacation")
          || text.contains("recess")
          || text.contains("non-instructional")
          || text.contains("non instructional")
          || text.contains("no instructional")) {
        holidays.put(date, Boolean.TRUE);
      }
      // The loop index follows the 0 = Sunday day-order numbering; index 0 becomes 7 only because
      // DayOfWeek.of needs 1..7.
      for (int day = 0; day < 7; day++) {
        int weekday = day == 0 ? 7 : day;
        String name = DayOfWeek.of(weekday).name().toLowerCase(Locale.ROOT);
        // Also accept the misspelling "wedensday".
        if (day == 3) {
          name = "(?:wednesday|wedensday)";
        }
        // Example: the text saturday classes to follow monday timetable matches at index 1, so
        // that date runs Monday's classes, and tuesday day order matches the second pattern at
        // index 2.
        if (text.matches(".*(?:follow|following|as per)\\s+(?:the\\s+)?"
                + name
                + ".*")
            || text.matches(
                ".*\\b" + name + "\\s+(?:day\\s+order|timetable|schedule)\\b.*")) {
          weekdayOverrides.put(date, day);
        }
      }
      hasEntries = true;
    }

    LocalDate calendarLastDay =
        calendarLastInstructionalDay != null
            ? calendarLastInstructionalDay
            : calendarLastLabDay;
    this.hasCalendarEntries = hasEntries;
    this.lastDay = overrides.endDate != null ? overrides.endDate : calendarLastDay;
    this.lastDayOverridden = overrides.endDate != null;
    // putAll runs last, so a stored per-course last day overrides the calendar-derived one for the
    // same course.
    lastDayByCourse.putAll(overrides.lastDayByCourse);
  }

  /**
   * The year Y comes from characters 2..5 of the term. A term ending in 5 spans December 1 of Y to
   * June 30 of Y+1, and one ending in 1 spans June 1 to December 31 of Y. Any other term accepts
   * dates in Y or Y+1. A term that cannot be parsed treats every date as in term.
   */
  public static boolean isInTerm(LocalDate date, String term) {
    try {
      int year = Integer.parseInt(term.substring(2, 6));
      if (term.endsWith("5")) {
        return !date.isBefore(LocalDate.of(year, 12, 1))
            && !date.isAfter(LocalDate.of(year + 1, 6, 30));
      }
      if (term.endsWith("1")) {
        return !date.isBefore(LocalDate.of(year, 6, 1))
            && !date.isAfter(LocalDate.of(year, 12, 31));
      }
      return date.getYear() == year || date.getYear() == year + 1;
    } catch (Exception ignored) {
      return true;
    }
  }

  /** @return whether a last instructional day is known. */
  public final boolean hasLastDay() {
    return lastDay != null;
  }

  /** @return whether no classes are held on the date. */
  public final boolean isNonInstructional(LocalDate date) {
    // Checks run in this order: past the last day, then a cancelled date, then a date override,
    // which decides alone when present (negative means non-instructional), and only then the
    // holiday list.
    if (lastDay != null && date.isAfter(lastDay)) {
      return true;
    }
    if (overrides.cancelledDates.contains(date)) {
      return true;
    }
    Integer override = overrides.overrideByDate.get(date);
    return override != null ? override < 0 : Boolean.TRUE.equals(holidays.get(date));
  }

  /** @return classes whose resolved day order equals the requested weekday. */
  public final List<ScheduledClass> classesOn(int weekday, LocalDate date) {
    if (weekday < 0 || weekday > 6) {
      throw new IllegalArgumentException("Weekday index must be in 0..6");
    }
    LocalDate resolvedDate = date == null ? courseData.today() : date;
    ArrayList<ScheduledClass> classes = new ArrayList<>();
    // Lists the timetable for a day order without the calendar: holidays, overrides and per-course
    // last days are not applied, and past, disabled and cancelled classes are kept.
    collectClasses(resolvedDate, weekday, false, false, classes);
    sortClasses(classes);
    return Collections.unmodifiableList(classes);
  }

  /** @return cached upcoming classes from today through the last day. */
  public final List<ScheduledClass> allClasses() {
    // The first result is reused on later calls; nothing in this class clears cachedClasses.
    if (cachedClasses != null) {
      return cachedClasses;
    }
    if (lastDay == null) {
      cachedClasses = Collections.emptyList();
      return cachedClasses;
    }
    LocalDate startDate = courseData.today();
    // When lastDay is already past, the range collapses to today and classesBetween stops at once,
    // so an empty list is cached. A lastDay more than 366 days ahead makes classesBetween throw
    // before anything is cached.
    LocalDate endDate = lastDay.isBefore(startDate) ? startDate : lastDay;
    cachedClasses = classesBetween(startDate, endDate, true);
    return cachedClasses;
  }

  /** Sums upcoming units for one course, or for all courses when the name is null. */
  public final int totalUnitsFor(String courseName) {
    // Counts only what allClasses returns, so only upcoming classes of enabled courses are
    // included.
    int total = 0;
    for (ScheduledClass scheduledClass : allClasses()) {
      if (courseName == null || courseName.equals(scheduledClass.courseName)) {
        total += scheduledClass.units;
      }
    }
    return total;
  }

  /** @return valid class occurrences between two inclusive dates within one year. */
  public final List<ScheduledClass> classesBetween(
      LocalDate startDate, LocalDate endDate, boolean futureOnly) {
    // Up to 367 calendar days pass this check, because it rejects only a gap of more than 366.
    if (startDate == null
        || endDate == null
        || endDate.isBefore(startDate)
        || ChronoUnit.DAYS.between(startDate, endDate) > 366) {
      throw new IllegalArgumentException("Choose a range of at most one year");
    }
    ArrayList<ScheduledClass> classes = new ArrayList<>();
    // With futureOnly, a start date before today is clamped to today.
    LocalDate cursor = futureOnly && startDate.isBefore(courseData.today())
        ? courseData.today()
        : startDate;
    while (!cursor.isAfter(endDate)) {
      // No date after lastDay yields classes, so the walk ends there.
      if (lastDay != null && cursor.isAfter(lastDay)) {
        break;
      }
      if (!isInTerm(cursor, courseData.semester)
          || overrides.cancelledDates.contains(cursor)) {
        cursor = cursor.plusDays(1);
        continue;
      }
      Integer dayOrder = overrides.overrideByDate.get(cursor);
      // A non-negative override runs that day order even on a calendar holiday. With no override,
      // holidays are skipped and a calendar weekday swap or the real weekday is used. Example: a
      // non-holiday Saturday listed as following Monday resolves to day order 1.
      if ((dayOrder == null || dayOrder >= 0)
          && (dayOrder != null || !Boolean.TRUE.equals(holidays.get(cursor)))) {
        if (dayOrder == null) {
          dayOrder = weekdayOverrides.getOrDefault(
              cursor, cursor.getDayOfWeek().getValue() % 7);
        }
        collectClasses(cursor, dayOrder, futureOnly, true, classes);
      }
      cursor = cursor.plusDays(1);
    }
    sortClasses(classes);
    return Collections.unmodifiableList(classes);
  }

  public final void collectClasses(
      LocalDate date,
      int dayOrder,
      boolean futureOnly,
      boolean applyLastDayRestrictions,
      ArrayList<ScheduledClass> classes) {
    Map<String, List<CourseData.MeetingSlot>> meetingsByCourse = new LinkedHashMap<>();
    Set<String> meetingKeys = new HashSet<>();
    for (CourseData.MeetingSlot meeting : courseData.meetings) {
      if (meeting.dayOrder != dayOrder) {
        continue;
      }
      CourseData.SlotInfo slot = courseData.slotsById.get(meeting.slotId);
      if (slot == null) {
        continue;
      }
      CourseData.CourseEntry course = courseData.coursesById.get(slot.courseId);
      // Disabled courses are dropped only for future-only listings.
      if (course == null || (futureOnly && !course.enabled)) {
        continue;
      }

      String courseName = course.name;
      if (applyLastDayRestrictions) {
        // Per-course last days apply only when requested, which classesBetween does and classesOn
        // does not.
        LocalDate lastCourseDay = lastDayByCourse.get(courseName);
        if (lastCourseDay != null && date.isAfter(lastCourseDay)) {
          continue;
        }
      }

      // Skip today's meetings that have already started.
      LocalTime startTime = meeting.start;
      // A meeting that starts exactly at the reference time also counts as started, because the
      // test is not-after.
      boolean todayAlreadyStarted = futureOnly
          && date.equals(courseData.today())
          && !startTime.isAfter(
              Instant.ofEpochMilli(courseData.referenceTimeMillis)
                  .atZone(CourseData.ZONE)
                  .toLocalTime());
      if (todayAlreadyStarted) {
        continue;
      }

      boolean cancelled = false;
      for (CourseData.CancellationEntry entry : courseData.cancellations) {
        if (entry.courseId == course.id && date.equals(entry.date)) {
          cancelled = true;
          break;
        }
      }
      // Cancelled meetings are hidden only when futureOnly is set; other listings keep them.
      if (!cancelled || !futureOnly) {
        String key = courseName + "|" + startTime + "|" + meeting.end;
        // A meeting repeated with the same course and times on this date is kept once.
        if (meetingKeys.add(key)) {
          meetingsByCourse
              .computeIfAbsent(courseName, unused -> new ArrayList<>())
              .add(meeting);
        }
      }
    }

    for (Map.Entry<String, List<CourseData.MeetingSlot>> entry
        : meetingsByCourse.entrySet()) {
      List<CourseData.MeetingSlot> meetings = entry.getValue();
      // The gap test below needs the meetings in start order.
      meetings.sort(Comparator.comparing(meeting -> meeting.start));
      LocalTime startTime = null;
      LocalTime endTime = null;
      int units = 0;
      ArrayList<String> sessionCodes = new ArrayList<>();
      for (CourseData.MeetingSlot meeting : meetings) {
        // A gap of more than 15 minutes starts a new class occurrence.
        if (startTime != null
            && Duration.between(endTime, meeting.start).toMinutes() > 15) {
          // Example: 09:00-09:50 then 10:00-10:50 leaves a 10-minute gap and merges into one
          // 09:00-10:50 class of 2 units, while a 20-minute gap flushes the first run here.
          // Overlapping meetings give a negative gap and merge.
          classes.add(
              new ScheduledClass(
                  entry.getKey(),
                  String.join("+", sessionCodes),
                  date,
                  startTime,
                  endTime,
                  units,
                  !hasCalendarEntries
                      || lastDay == null
                      || lastDayOverridden));
          startTime = null;
          units = 0;
          sessionCodes.clear();
        }
        if (startTime == null) {
          startTime = meeting.start;
        }
        endTime = meeting.end;
        CourseData.SlotInfo meetingSlot = courseData.slotsById.get(meeting.slotId);
        // The slot is non-null here, because meetings with unknown slots were skipped in the first
        // pass.
        String sessionCode = meetingSlot.code;
        Set<String> labGroups = new HashSet<>();
        // Example: code L31+L32 on a 100-minute meeting yields two groups and 2 units, while the
        // same code on a 50-minute meeting, or a code with a single group, yields 1.
        Matcher labMatcher = Pattern.compile("\\bL\\d+\\b")
            .matcher(sessionCode.toUpperCase(Locale.ROOT));
        while (labMatcher.find()) {
          labGroups.add(labMatcher.group());
        }
        // A long meeting shared by several lab groups counts one unit per group.
        units += labGroups.size() > 1
                && Duration.between(meeting.start, meeting.end).toMinutes() >= 90
            ? labGroups.size()
            : 1;
        // Session codes are kept in first-seen order without repeats and joined with + for the
        // class.
        if (!sessionCodes.contains(sessionCode)) {
          sessionCodes.add(sessionCode);
        }
      }
      // Flushes the last run for the course. attendable is false only when calendar entries exist
      // and lastDay came from them rather than from an override.
      if (startTime != null) {
        classes.add(
            new ScheduledClass(
                entry.getKey(),
                String.join("+", sessionCodes),
                date,
                startTime,
                endTime,
                units,
                !hasCalendarEntries || lastDay == null || lastDayOverridden));
      }
    }
  }

  /**
   * Sorts in place by date, then start time, then course name.
   */
  public static void sortClasses(ArrayList<ScheduledClass> classes) {
    classes.sort(
        Comparator.comparing(
                (ScheduledClass scheduledClass) -> scheduledClass.date)
            .thenComparing(scheduledClass -> scheduledClass.startTime)
            .thenComparing(scheduledClass -> scheduledClass.courseName));
  }
}
