/*
 * Expands a term timetable into dated class sessions. The constructor scans in-term calendar notes
 * for the last instructional and lab days, holidays, and days that follow another weekday's
 * timetable, then lets ScheduleOverrides replace the term end and per-course end dates.
 * getSessionsBetween walks each day, skips days past the end, outside the term or marked as
 * holidays, picks the weekday index to use, and calls collectSessions, which filters meetings and
 * merges close ones into ClassSession entries. getAllSessions caches the future sessions up to the
 * last day, and getTotalHours sums their units.
 */
package com.mitavan.studentcc.planning;

import app.home.ScheduleFunctions;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ClassScheduler {
    /**
     * Set once by getAllSessions and never cleared, so later changes to the maps below do not show
     * up in it.
     */
    public List<ClassSession> cachedSessions;
    public final AccountSnapshot timetable;
    public final ScheduleOverrides overrides;
    /**
     * Maps a date to a weekday index (0 Sunday to 6 Saturday), taken from notes that tell a date
     * to follow another day's timetable.
     */
    public final HashMap<LocalDate, Integer> weekdayOverrides = new HashMap<>();
    /**
     * Dates the notes mark as holidays; only TRUE values are ever stored.
     */
    public final HashMap<LocalDate, Boolean> holidays = new HashMap<>();
    /**
     * Last class date per subject title. The constructor fills it from lab-only notes, then
     * entries from the overrides replace those for the same title.
     */
    public final HashMap<String, LocalDate> lastDayByCourse = new HashMap<>();

    /**
     * True when the term end came from ScheduleOverrides rather than from the notes.
     */
    public final boolean endDateFromOverride;

    /**
     * True when at least one calendar note fell inside the term.
     */
    public final boolean hasCalendarEntries;
    public final LocalDate lastDay;

    // Characters 2..6 of the term code hold the year; terms ending in 5 run December to June,
    // terms ending in 1 run June to December
    public static boolean isInTerm(LocalDate date, String str) {
        // Other endings accept any date in the code's year or the next one. Any exception while
        // reading the code, as with a null code, one shorter than six characters or non-digit year
        // text, treats every date as in term.
        try {
            int year = Integer.parseInt(str.substring(2, 6));
            if (str.endsWith("5")) {
                return !date.isBefore(LocalDate.of(year, 12, 1)) && !date.isAfter(LocalDate.of(year + 1, 6, 30));
            }
            if (str.endsWith("1")) {
                return !date.isBefore(LocalDate.of(year, 6, 1)) && !date.isAfter(LocalDate.of(year, 12, 31));
            }
            return date.getYear() == year || date.getYear() == year + 1;
        } catch (Exception unused) {
            return true;
        }
    }

    /**
     * Sorts in place by three keys, applied in order, taken from ScheduleFunctions comparators.
     */
    public static void sortSessions(ArrayList<ClassSession> sessions) {
        sessions.sort(Comparator.comparing(new ScheduleFunctions(6)).thenComparing(new ScheduleFunctions(7)).thenComparing(new ScheduleFunctions(8)));
    }

    /**
     * Adds to sessions the classes for one weekday index, stamped with date. Meetings lacking a
     * slot or subject are dropped, and respectCourseEnd drops courses past their last day.
     * futureOnly also drops non-countable subjects, meetings that already started when date is
     * today, and subjects excluded on that date. Duplicate title, start and end triples keep the
     * first; the rest are grouped by title in first-seen order and then merged into sessions.
     */
    public final void collectSessions(LocalDate date, int weekday, boolean futureOnly, boolean respectCourseEnd, ArrayList<ClassSession> sessions) {
        LinkedHashMap meetingsByCourse = new LinkedHashMap();
        HashSet seenMeetings = new HashSet();
        AccountSnapshot accountSnapshot = this.timetable;
        Iterator<AccountSnapshot.MeetingEntry> it = accountSnapshot.meetings.iterator();
        while (it.hasNext()) {
            AccountSnapshot.MeetingEntry meeting = it.next();
            if (meeting.weekday != weekday) {
                continue;
            }
            AccountSnapshot.SlotInfo slotInfo = accountSnapshot.slots.get(meeting.slotId);
            if (slotInfo == null) {
                continue;
            }
            AccountSnapshot.SubjectRecord subjectRecord = accountSnapshot.subjectsByKey.get(slotInfo.subjectKey);
            if (subjectRecord == null || (futureOnly && !subjectRecord.countable)) {
                continue;
            }
            String title = subjectRecord.title;
            if (respectCourseEnd) {
                LocalDate courseLastDay = this.lastDayByCourse.get(title);
                if (courseLastDay != null && date.isAfter(courseLastDay)) {
                    continue;
                }
            }
            LocalTime startTime = meeting.startTime;
            // Skip today's classes that have already started
            if (futureOnly && date.equals(accountSnapshot.today()) && !startTime.isAfter(Instant.ofEpochMilli(accountSnapshot.nowMillis).atZone(AccountSnapshot.zone).toLocalTime())) {
                continue;
            }
            boolean excluded = false;
            for (AccountSnapshot.ExcludedDate excludedDate : accountSnapshot.excludedDates) {
                if (excludedDate.subjectKey == subjectRecord.key && date.equals(excludedDate.date)) {
                    excluded = true;
                    break;
                }
            }
            // Exclusions apply only when futureOnly is set. The set add also rejects a second
            // meeting with the same title and times.
            if ((!futureOnly || !excluded) && seenMeetings.add(title + "|" + startTime + "|" + meeting.endTime)) {
                ((List) meetingsByCourse.computeIfAbsent(title, new ScheduleFunctions(9))).add(meeting);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) meetingsByCourse.entrySet()) {
            List list = (List) entry.getValue();
            list.sort(Comparator.comparing(new ScheduleFunctions(10)));
            ArrayList slotLabels = new ArrayList();
            LocalTime groupStart = null;
            LocalTime groupEnd = null;
            int units = 0;
            Iterator meetingIterator = list.iterator();
            while (meetingIterator.hasNext()) {
                AccountSnapshot.MeetingEntry meeting = (AccountSnapshot.MeetingEntry) meetingIterator.next();
                // A gap of more than 15 minutes starts a new session
                if (groupStart != null) {
                    // Example: a group ending 08:50 and a meeting starting 08:51 merge into one
                    // session, while a meeting starting 09:10 (20 minutes later) closes the group
                    // first. Overlapping meetings give a negative gap and always merge.
                    if (Duration.between(groupEnd, meeting.startTime).toMinutes() > 15) {
                        String courseKey = (String) entry.getKey();
                        StringBuilder sb = new StringBuilder();
                        Iterator labelIterator = slotLabels.iterator();
                        if (labelIterator.hasNext()) {
                            sb.append((CharSequence) labelIterator.next());
                            while (labelIterator.hasNext()) {
                                sb.append((CharSequence) "+");
                                sb.append((CharSequence) labelIterator.next());
                            }
                        }
                        // isCountable is true whenever there are no calendar notes, no last day,
                        // or the last day came from the overrides.
                        sessions.add(new ClassSession(courseKey, sb.toString(), date, groupStart, groupEnd, units, !this.hasCalendarEntries || this.lastDay == null || this.endDateFromOverride));
                        groupStart = null;
                        slotLabels.clear();
                        units = 0;
                    }
                }
                if (groupStart == null) {
                    groupStart = meeting.startTime;
                }
                groupEnd = meeting.endTime;

                // This lookup cannot miss, because the first loop kept only meetings whose slot
                // exists.
                String label = this.timetable.slots.get(meeting.slotId).label;
                HashSet labSlots = new HashSet();
                // Distinct L-number tokens are collected, so a label L31+L32 spanning 100 minutes
                // adds 2 units, while the same label over 50 minutes, or any single-slot meeting,
                // adds 1.
                Matcher matcher = Pattern.compile("\\bL\\d+\\b").matcher(label.toUpperCase(Locale.ROOT));
                while (matcher.find()) {
                    labSlots.add(matcher.group());
                }
                // A block of at least 90 minutes over several lab slots counts once per slot
                units += labSlots.size() > 1 && Duration.between(meeting.startTime, meeting.endTime).toMinutes() >= 90 ? labSlots.size() : 1;
                // Each label is kept once, in first-seen order, and the labels are later joined
                // with '+' into the session's room.
                if (!slotLabels.contains(label)) {
                    slotLabels.add(label);
                }
            }
            // Emits the group still open after the last meeting.
            if (groupStart != null) {
                String courseKey = (String) entry.getKey();
                StringBuilder sb = new StringBuilder();
                Iterator labelIterator = slotLabels.iterator();
                if (labelIterator.hasNext()) {
                    sb.append((CharSequence) labelIterator.next());
                    while (labelIterator.hasNext()) {
                        sb.append((CharSequence) "+");
                        sb.append((CharSequence) labelIterator.next());
                    }
                }
                sessions.add(new ClassSession(courseKey, sb.toString(), date, groupStart, groupEnd, units, !this.hasCalendarEntries || this.lastDay == null || this.endDateFromOverride));
            }
        }
    }

    public final boolean hasLastDay() {
        return this.lastDay != null;
    }

    /**
     * Checks in priority order: any date after the last day, then an override holiday, then a
     * day-order override (negative means holiday; otherwise it is a working day even if the notes
     * say holiday), and finally the notes' holidays.
     */
    public final boolean isHoliday(LocalDate date) {
        if (hasLastDay() && date.isAfter(this.lastDay)) {
            return true;
        }
        if (this.overrides.holidays.contains(date)) {
            return true;
        }
        Integer num = this.overrides.dayOrderOverrides.get(date);
        if (num != null) {
            return num.intValue() < 0;
        }
        return Boolean.TRUE.equals(this.holidays.get(date));
    }

    /**
     * Returns the plain weekly timetable for a weekday index, ignoring holidays, term bounds,
     * course ends and exclusions. date, which defaults to today, is only stamped on the sessions.
     * The list is read-only.
     */
    public final List<ClassSession> getSessionsForWeekday(int weekday, LocalDate date) {
        if (weekday < 0 || weekday > 6) {
            throw new IllegalArgumentException("Weekday index must be in 0..6");
        }
        if (date == null) {
            date = this.timetable.today();
        }
        ArrayList<ClassSession> sessions = new ArrayList<>();
        collectSessions(date, weekday, false, false, sessions);
        sortSessions(sessions);
        return Collections.unmodifiableList(sessions);
    }

    /**
     * Covers today through the last day, or just today when the last day has passed, keeping only
     * future countable classes; without a last day the list is empty. The result is computed once
     * and reused.
     */
    public final List<ClassSession> getAllSessions() {
        if (this.cachedSessions == null) {
            List<ClassSession> sessions;
            if (!hasLastDay()) {
                sessions = Collections.emptyList();
            } else {
                LocalDate localDate = this.lastDay;
                LocalDate end = localDate.isBefore(this.timetable.today()) ? this.timetable.today() : localDate;
                sessions = getSessionsBetween(this.timetable.today(), end, true);
            }
            this.cachedSessions = sessions;
        }
        return this.cachedSessions;
    }

    /**
     * Sums units, not clock hours, of the cached future sessions for one subject title, or for all
     * subjects when courseCode is null.
     */
    public final int getTotalHours(String courseCode) {
        int total = 0;
        for (ClassSession classSession : getAllSessions()) {
            if (courseCode == null || courseCode.equals(classSession.courseCode)) {
                total += classSession.units;
            }
        }
        return total;
    }

    /**
     * Returns read-only sessions for each day from from to to inclusive. The two dates may be at
     * most 366 days apart, and with futureOnly the start moves up to today.
     */
    public final List<ClassSession> getSessionsBetween(LocalDate from, LocalDate to, boolean futureOnly) {
        if (from == null || to == null || to.isBefore(from) || ChronoUnit.DAYS.between(from, to) > 366) {
            throw new IllegalArgumentException("Choose a range of at most one year");
        }
        ArrayList<ClassSession> sessions = new ArrayList<>();
        LocalDate start = (futureOnly && from.isBefore(this.timetable.today())) ? this.timetable.today() : from;
        for (LocalDate date = start; !date.isAfter(to); date = date.plusDays(1L)) {
            if ((!hasLastDay() || !date.isAfter(this.lastDay)) && isInTerm(date, this.timetable.termCode) && !this.overrides.holidays.contains(date)) {
                Integer num = this.overrides.dayOrderOverrides.get(date);
                // A negative day-order override skips the date, and a non-negative one keeps it
                // even when a note lists a holiday; with no override, a note holiday skips the
                // date.
                if ((num == null || num.intValue() >= 0) && (num != null || !Boolean.TRUE.equals(this.holidays.get(date)))) {
                    if (num == null) {
                        // Without a day-order override, a note's weekday override applies;
                        // otherwise the date's own weekday is used, with Sunday 7 % 7 = 0 and
                        // Monday 1 through Saturday 6.
                        num = this.weekdayOverrides.getOrDefault(date, Integer.valueOf(date.getDayOfWeek().getValue() % 7));
                    }
                    collectSessions(date, num.intValue(), futureOnly, true, sessions);
                }
            }
        }
        sortSessions(sessions);
        return Collections.unmodifiableList(sessions);
    }

    /**
     * Matches each in-term note's text against lowercase phrases to build the last days, the
     * holiday map and the weekday overrides. It then settles the term end: the override's last day
     * if set, else the latest last instructional day, else the latest lab-only day.
     */
    public ClassScheduler(AccountSnapshot timetableData, ScheduleOverrides overrides) {
        this.timetable = timetableData;
        this.overrides = overrides;
        LocalDate lastInstructionalDay = null;
        LocalDate lastLabDay = null;
        boolean parsedNotes = false;
        for (AccountSnapshot.CalendarNote note : timetableData.calendarNotes) {
            if (!isInTerm(note.date, timetableData.termCode)) continue;
            String lowerText = note.text().toLowerCase(Locale.ROOT);
            boolean isLID = lowerText.contains("last instructional day") || lowerText.matches(".*\\b(lid|l\\.i\\.d)\\b.*");
            // A note is lab-only when it names the last lab class or lab instructional day, or
            // when it is a last-instructional-day note followed by lab or mentioning lab without
            // theory or lab fat. Such notes never set lastInstructionalDay.
            boolean isLabOnly = lowerText.contains("last lab class") || lowerText.contains("last laboratory class") || lowerText.contains("last lab instructional day") || (isLID && (lowerText.matches(".*\\b(?:lid|l\\.i\\.d)\\b\\s*(?:for\\s+)?lab\\b.*") || (lowerText.contains("lab") && !lowerText.contains("theory") && !lowerText.contains("lab fat"))));
            if (isLabOnly) {
                if (lastLabDay == null || note.date.isAfter(lastLabDay)) lastLabDay = note.date;
                for (AccountSnapshot.SubjectRecord subject : timetableData.subjectsByTitle.values()) {
                    // Every lab subject gets the latest lab-only date seen so far.
                    if (subject.isLab) lastDayByCourse.put(subject.title, lastLabDay);
                }
            } else if (isLID && (lastInstructionalDay == null || note.date.isAfter(lastInstructionalDay))) {
                lastInstructionalDay = note.date;
            }
            if (lowerText.contains("holiday") || lowerText.contains("vacation") || lowerText.contains("recess") || lowerText.contains("non-instructional") || lowerText.contains("non instructional") || lowerText.contains("no instructional")) {
                holidays.put(note.date, Boolean.TRUE);
            }
            // Notes such as "follow Monday timetable" move that weekday's schedule to this date
            for (int weekday = 0; weekday < 7; weekday++) {
                // Index 0 maps to SUNDAY so that indices match the 0 Sunday to 6 Saturday scheme.
                // A note naming several days keeps the highest matching index, and Wednesday also
                // accepts a common misspelling.
                DayOfWeek day = DayOfWeek.of(weekday == 0 ? 7 : weekday);
                String regex = day.name().toLowerCase(Locale.ROOT);
                if (weekday == 3) regex = "(?:wednesday|wedensday)";
                if (lowerText.matches(".*(?:follow|following|as per)\\s+(?:the\\s+)?" + regex + ".*") || lowerText.matches(".*\\b" + regex + "\\s+(?:day\\s+order|timetable|schedule)\\b.*")) {
                    weekdayOverrides.put(note.date, Integer.valueOf(weekday));
                }
            }
            parsedNotes = true;
        }
        LocalDate calendarLastDay = lastInstructionalDay != null ? lastInstructionalDay : lastLabDay;
        this.hasCalendarEntries = parsedNotes;
        final LocalDate configured = overrides.lastDay;
        this.lastDay = configured != null ? configured : calendarLastDay;
        this.endDateFromOverride = configured != null;
        // Per-course end dates from the overrides replace the note-derived ones for the same
        // title.
        this.lastDayByCourse.putAll(overrides.courseLastDays);
    }

    /**
     * User-set schedule changes. dayOrderOverrides maps a date to a weekday index, or to a
     * negative value for a day off. These entries, along with holidays, courseLastDays and
     * lastDay, take priority over what the notes say.
     */
    public static final class ScheduleOverrides {
        public final HashMap<LocalDate, Integer> dayOrderOverrides = new HashMap<>();
        public final HashSet<LocalDate> holidays = new HashSet<>();
        public final HashMap<String, LocalDate> courseLastDays = new HashMap<>();
        public LocalDate lastDay;
    }

    /**
     * One merged block of classes for a course on a date. courseCode holds the subject title used
     * for grouping, room holds the '+'-joined slot labels, and key joins title, date, start and
     * end.
     */
    public static final class ClassSession {
        public final String courseCode;
        public final boolean isCountable;
        public final LocalDate date;

        public final LocalTime endTime;
        public final String key;
        public final String room;
        public final LocalTime startTime;
        public final int units;

        public ClassSession(String courseCode, String room, LocalDate date, LocalTime startTime, LocalTime endTime, int units, boolean isCountable) {
            this.courseCode = courseCode;
            this.room = room;
            this.date = date;
            this.startTime = startTime;
            this.endTime = endTime;
            this.units = units;
            this.isCountable = isCountable;
            this.key = courseCode + "|" + date + "|" + startTime + "|" + endTime;
        }
    }
}
