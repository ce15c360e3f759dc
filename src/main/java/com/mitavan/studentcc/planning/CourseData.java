package com.mitavan.studentcc.planning;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Timetable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Planning data of one account and semester: an immutable view of the academic snapshot (courses
 * with their attendance, slots, weekly meetings, calendar entries, cancelled classes and exams),
 * taken at one reference time in the campus time zone. SnapshotManager.computeState() builds it
 * from the database.
 */
public final class CourseData {

    /** The campus time zone; every date and time of the planner is read in it. */
    public static final ZoneId ZONE = ZoneId.of("Asia/Kolkata");
    public static final ZoneId ZONE_ID = ZONE;
    public static final ZoneId zone = ZONE;

    /** Every row of the tables the planner reads, each list in the database's row order. */
    public static final class AcademicSnapshot {
        public final List courses;
        public final List slots;
        public final List timetable;
        public final List attendances;
        public final List attendanceRecords;
        public final List exams;
        public final List calendarEvents;

        public AcademicSnapshot(List courses, List slots, List timetable, List attendances, List attendanceRecords,
                List exams, List calendarEvents) {
            this.courses = courses;
            this.slots = slots;
            this.timetable = timetable;
            this.attendances = attendances;
            this.attendanceRecords = attendanceRecords;
            this.exams = exams;
            this.calendarEvents = calendarEvents;
        }
    }

    /** One registered course component (a theory and a lab part of one code are two entries). */
    public static final class CourseEntry {
        public final int id;
        public final String code;
        public final String title;
        public final String type;
        public final String venue;
        public final String faculty;
        /** Unique planning key: plans, overrides and scheduled classes refer to courses by it. */
        public final String name;
        public final boolean isLab;
        /** Project components have no timetable classes, so they take no part in planning. */
        public final boolean enabled;
        /** Null when the course has no attendance row. */
        public final Integer attended;
        public final Integer conducted;

        public CourseEntry(int id, String code, String title, String type, String venue, String faculty, String name,
                boolean isLab, Integer attended, Integer conducted) {
            this.id = id;
            this.code = code;
            this.title = title;
            this.type = type;
            this.venue = venue;
            this.faculty = faculty;
            this.name = name;
            this.isLab = isLab;
            this.enabled = !type.toLowerCase(Locale.ROOT).contains("project");
            this.attended = attended;
            this.conducted = conducted;
        }

        /** The title, or the code when the title is blank. */
        public final String title() { return title.isEmpty() ? code : title; }

        public final String displayName() { return isLab ? title() + " (Lab)" : title(); }

        public final boolean hasAttendance() { return attended != null && conducted != null && conducted > 0; }
    }

    /** One slot row; courseId is -1 for a slot without a course. */
    public static final class SlotInfo {
        public final int id;
        public final String code;
        public final int courseId;

        public SlotInfo(int id, String code, int courseId) {
            this.id = id;
            this.code = code;
            this.courseId = courseId;
        }
    }

    /** One weekly meeting: a timetable row's slot on one day order (0 = Sunday ... 6 = Saturday). */
    public static final class MeetingSlot {
        public final int dayOrder;
        public final int slotId;
        public final String slotLabel;
        public final LocalTime start;
        public final LocalTime end;

        public MeetingSlot(int dayOrder, int slotId, String slotLabel, LocalTime start, LocalTime end) {
            this.dayOrder = dayOrder;
            this.slotId = slotId;
            this.slotLabel = slotLabel;
            this.start = start;
            this.end = end;
        }
    }

    /** One academic-calendar entry on a date. */
    public static final class CalendarEntry {
        public final LocalDate date;
        public final String rawText;
        public final String type;

        public CalendarEntry(LocalDate date, String rawText, String type) {
            this.date = date;
            this.rawText = rawText;
            this.type = type;
        }

        /** Text and type, lower-cased, so that a "Holiday" typed entry reads as one. */
        public final String text() { return (rawText + " " + type).trim().toLowerCase(Locale.ROOT); }
    }

    /** A class of one course cancelled on one date (an attendance record marked cancelled). */
    public static final class CancellationEntry {
        public final int courseId;
        public final LocalDate date;

        public CancellationEntry(int courseId, LocalDate date) {
            this.courseId = courseId;
            this.date = date;
        }
    }

    /** Something that happens at one instant, in epoch milliseconds. */
    public static class TimedEntry {
        public final long timeMillis;

        public TimedEntry(long timeMillis) { this.timeMillis = timeMillis; }
    }

    /** One scheduled exam with a start time; courseId is -1 when no course matched. */
    public static final class ExamEntry extends TimedEntry {
        public final int courseId;
        public final String name;
        public final long time;
        public final Long endTime;
        public final String room;

        public ExamEntry(int courseId, String title, long time, Long endTime, String room) {
            super(time);
            this.courseId = courseId;
            this.name = title;
            this.time = time;
            this.endTime = endTime;
            this.room = room;
        }
    }

    public final String account;
    public final String semester;
    /** "Now" of this snapshot; today() and the started-class checks use it. */
    public final long referenceTimeMillis;
    /** When the saved snapshot scope was last written (0 if never). */
    public final long updatedMillis;
    /** Whether the saved snapshot scope is this account and semester. */
    public final boolean scopeMatches;
    public final boolean syncing;
    /** Planning runs only on a verified snapshot that no sync is rewriting. */
    public final boolean enabled;
    /** Hash of every row the snapshot holds; equal data gives an equal fingerprint. */
    public final String fingerprint;
    /** Hash of the attendance figures; plans made on other figures no longer apply. */
    public final String baseline;
    public final Map<String, Long> freshness;

    public final List<CourseEntry> courses;
    public final Map<Integer, CourseEntry> coursesById;
    public final Map<String, CourseEntry> coursesByName;
    public final Map<Integer, SlotInfo> slotsById;
    public final List<MeetingSlot> meetings;
    public final List<CalendarEntry> calendarEntries;
    public final List<CancellationEntry> cancellations;
    public final List<ExamEntry> exams;

    public CourseData(String account, String semester, long referenceTimeMillis, long updatedMillis,
            boolean scopeMatches, AcademicSnapshot snapshot) {
        this(account, semester, referenceTimeMillis, updatedMillis, scopeMatches, false, snapshot,
                Collections.emptyMap());
    }

    public CourseData(String account, String semester, long referenceTimeMillis, long updatedMillis,
            boolean scopeMatches, boolean syncing, AcademicSnapshot snapshot, Map<String, Long> freshness) {
        this.account = normalize(account).toUpperCase(Locale.ROOT);
        this.semester = normalize(semester);
        this.referenceTimeMillis = referenceTimeMillis;
        this.updatedMillis = updatedMillis;
        this.scopeMatches = scopeMatches;
        this.syncing = syncing;
        this.enabled = scopeMatches && !syncing;
        this.freshness = Collections.unmodifiableMap(new LinkedHashMap<>(freshness));

        // Attendance rows are summed per course.
        Map<Integer, int[]> attendanceByCourse = new LinkedHashMap<>();
        for (Object o : snapshot.attendances) {
            Attendance a = (Attendance) o;
            if (a.courseId == null) continue;
            int[] sums = attendanceByCourse.computeIfAbsent(a.courseId, k -> new int[2]);
            sums[0] += a.attended == null ? 0 : a.attended;
            sums[1] += a.total == null ? 0 : a.total;
        }

        Map<Integer, Course> courseRows = new LinkedHashMap<>();
        for (Object o : snapshot.courses) courseRows.put(((Course) o).id, (Course) o);
        Map<Integer, String> firstSlotByCourse = new LinkedHashMap<>();
        Map<Integer, SlotInfo> slots = new LinkedHashMap<>();
        for (Object o : snapshot.slots) {
            Slot s = (Slot) o;
            int courseId = s.courseId == null ? -1 : s.courseId;
            slots.put(s.id, new SlotInfo(s.id, normalize(s.slot), courseId));
            if (courseId >= 0) firstSlotByCourse.putIfAbsent(courseId, normalize(s.slot));
        }

        List<CourseEntry> entries = new ArrayList<>();
        Map<Integer, CourseEntry> byId = new LinkedHashMap<>();
        Map<String, CourseEntry> byName = new LinkedHashMap<>();
        for (Course c : courseRows.values()) {
            String code = normalize(c.code);
            String title = normalize(c.title);
            String type = normalize(c.type);
            boolean lab = isLab(type, firstSlotByCourse.getOrDefault(c.id, ""));
            // Code, title and component keep a theory and a lab part of one course apart; a
            // remaining clash takes the row id.
            String name = code + " - " + (title.isEmpty() ? code : title) + (lab ? " (Lab)" : type.isEmpty() ? "" : " (" + type + ")");
            if (byName.containsKey(name)) name = name + " #" + c.id;
            int[] sums = attendanceByCourse.get(c.id);
            CourseEntry entry = new CourseEntry(c.id, code, title, type, normalize(c.venue), normalize(c.faculty), name,
                    lab, sums == null ? null : sums[0], sums == null ? null : sums[1]);
            entries.add(entry);
            byId.put(entry.id, entry);
            byName.put(entry.name, entry);
        }

        List<MeetingSlot> meetingList = new ArrayList<>();
        for (Object o : snapshot.timetable) {
            Timetable t = (Timetable) o;
            LocalTime start = parseTime(t.startTime), end = parseTime(t.endTime);
            if (start == null || end == null) continue;
            Integer[] days = {t.sunday, t.monday, t.tuesday, t.wednesday, t.thursday, t.friday, t.saturday};
            for (int day = 0; day < 7; day++) {
                if (days[day] == null) continue;
                SlotInfo slot = slots.get(days[day]);
                meetingList.add(new MeetingSlot(day, days[day], slot == null ? "" : slot.code, start, end));
            }
        }
        meetingList.sort(Comparator.comparingInt((MeetingSlot m) -> m.dayOrder).thenComparing(m -> m.start));

        List<CalendarEntry> calendar = new ArrayList<>();
        for (Object o : snapshot.calendarEvents) {
            CalendarEvent e = (CalendarEvent) o;
            YearMonth month = parseMonth(e.month);
            if (month == null || e.date < 1 || e.date > month.lengthOfMonth()) continue;
            calendar.add(new CalendarEntry(month.atDay(e.date), normalize(e.text), normalize(e.type)));
        }
        calendar.sort(Comparator.comparing(e -> e.date));

        List<CancellationEntry> cancelled = new ArrayList<>();
        for (Object o : snapshot.attendanceRecords) {
            AttendanceRecord r = (AttendanceRecord) o;
            if (r.courseId == null || r.date == null) continue;
            String status = (normalize(r.status) + " " + normalize(r.remarks)).toLowerCase(Locale.ROOT);
            if (status.contains("cancel"))
                cancelled.add(new CancellationEntry(r.courseId, Instant.ofEpochMilli(r.date).atZone(ZONE).toLocalDate()));
        }

        List<ExamEntry> examList = new ArrayList<>();
        for (Object o : snapshot.exams) {
            Exam x = (Exam) o;
            if (x.startTime == null) continue;
            String room = normalize(x.venue);
            if (x.seatLocation != null && !x.seatLocation.trim().isEmpty()) room = room + " " + x.seatLocation.trim();
            examList.add(new ExamEntry(x.courseId == null ? -1 : x.courseId, normalize(x.title), x.startTime, x.endTime, room.trim()));
        }
        examList.sort(Comparator.comparingLong(x -> x.timeMillis));

        this.courses = Collections.unmodifiableList(entries);
        this.coursesById = Collections.unmodifiableMap(byId);
        this.coursesByName = Collections.unmodifiableMap(byName);
        this.slotsById = Collections.unmodifiableMap(slots);
        this.meetings = Collections.unmodifiableList(meetingList);
        this.calendarEntries = Collections.unmodifiableList(calendar);
        this.cancellations = Collections.unmodifiableList(cancelled);
        this.exams = Collections.unmodifiableList(examList);

        StringBuilder attendance = new StringBuilder();
        for (CourseEntry c : entries)
            if (c.hasAttendance()) attendance.append(c.name).append('=').append(c.attended).append('/').append(c.conducted).append('\n');
        this.baseline = hashKey(attendance.toString());
        this.fingerprint = hashKey(fingerprintText(snapshot));
    }

    /** Today's date at the reference time in the campus zone. */
    public final LocalDate today() { return Instant.ofEpochMilli(referenceTimeMillis).atZone(ZONE).toLocalDate(); }

    /** Null becomes empty; surrounding whitespace is dropped. */
    public static String normalize(String value) { return value == null ? "" : value.trim(); }

    /** SHA-256 of the UTF-8 text, as lower-case hex. */
    public static String hashKey(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(normalizeNull(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) hex.append(String.format(Locale.ROOT, "%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether a course type (or, failing that, its slot) marks a lab component: types such as
     * "lab", "Embedded Lab", "ELA" or "LO", or slots such as "L31+L32".
     */
    public static boolean isLab(String type, String slot) {
        String t = normalize(type).toLowerCase(Locale.ROOT);
        if (t.contains("lab") || t.equals("ela") || t.equals("lo")) return true;
        if (!t.isEmpty()) return false;
        return normalize(slot).toUpperCase(Locale.ROOT).matches("L\\d+.*");
    }

    private static String normalizeNull(String value) { return value == null ? "" : value; }

    private static LocalTime parseTime(String raw) {
        String s = normalize(raw);
        if (s.isEmpty()) return null;
        for (String pattern : new String[]{"H:mm", "H:mm:ss", "h:mm a"}) {
            try {
                return LocalTime.parse(s.toUpperCase(Locale.ROOT), new DateTimeFormatterBuilder().parseCaseInsensitive()
                        .appendPattern(pattern).toFormatter(Locale.ENGLISH));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** Calendar months are stored as "MMMM yyyy" (for example "January 2025"); other spellings are tried too. */
    private static YearMonth parseMonth(String raw) {
        String s = normalize(raw);
        for (String pattern : new String[]{"MMMM yyyy", "MMM yyyy", "MMMM-yyyy", "MMM-yyyy", "yyyy-MM", "MM-yyyy"}) {
            try {
                DateTimeFormatter f = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern)
                        .toFormatter(Locale.ENGLISH);
                return YearMonth.parse(s, f);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static String fingerprintText(AcademicSnapshot s) {
        StringBuilder b = new StringBuilder();
        for (Object o : s.courses) {
            Course c = (Course) o;
            b.append("C|").append(c.id).append('|').append(c.code).append('|').append(c.title).append('|').append(c.type)
                    .append('|').append(c.venue).append('|').append(c.faculty).append('|').append(c.semesterId).append('\n');
        }
        for (Object o : s.slots) {
            Slot x = (Slot) o;
            b.append("S|").append(x.id).append('|').append(x.slot).append('|').append(x.courseId).append('\n');
        }
        for (Object o : s.timetable) {
            Timetable t = (Timetable) o;
            b.append("T|").append(t.id).append('|').append(t.startTime).append('|').append(t.endTime).append('|')
                    .append(t.sunday).append('|').append(t.monday).append('|').append(t.tuesday).append('|').append(t.wednesday)
                    .append('|').append(t.thursday).append('|').append(t.friday).append('|').append(t.saturday).append('\n');
        }
        for (Object o : s.attendances) {
            Attendance a = (Attendance) o;
            b.append("A|").append(a.courseId).append('|').append(a.attended).append('|').append(a.total).append('\n');
        }
        for (Object o : s.attendanceRecords) {
            AttendanceRecord r = (AttendanceRecord) o;
            b.append("R|").append(r.courseId).append('|').append(r.date).append('|').append(r.session).append('|')
                    .append(r.status).append('\n');
        }
        for (Object o : s.exams) {
            Exam x = (Exam) o;
            b.append("E|").append(x.courseId).append('|').append(x.title).append('|').append(x.startTime).append('|')
                    .append(x.endTime).append('|').append(x.venue).append('\n');
        }
        for (Object o : s.calendarEvents) {
            CalendarEvent e = (CalendarEvent) o;
            b.append("K|").append(e.month).append('|').append(e.date).append('|').append(e.text).append('|').append(e.type)
                    .append('\n');
        }
        return b.toString();
    }
}
