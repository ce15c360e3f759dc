/*
 * Holds everything one sync run stages before it is written: entity lists per section,
 * intermediate lookup maps, and cached courses and slots loaded from the database in quick mode.
 * Each collection is wrapped with a Collections synchronized wrapper so tasks can add to it from
 * several threads. getActiveCourses prefers fresh courses over cached ones, and
 * validateConsistency uses that choice to check that child rows point at a staged course.
 */
package app.sync;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.Receipt;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.models.Staff;
import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SyncData holds the data staged during a sync run.
 * All collections are synchronized so that sync tasks can fill them concurrently.
 */
public final class SyncData {
    // --- Core Entity Stages ---
    public final List<Course> courses = Collections.synchronizedList(new ArrayList<Course>());
    public final List<Slot> slots = Collections.synchronizedList(new ArrayList<Slot>());
    public final List<Timetable> timetables = Collections.synchronizedList(new ArrayList<Timetable>());
    public final List<Attendance> attendance = Collections.synchronizedList(new ArrayList<Attendance>());
    public final List<AttendanceRecord> attendanceRecords = Collections.synchronizedList(new ArrayList<AttendanceRecord>());
    public final List<Mark> marks = Collections.synchronizedList(new ArrayList<Mark>());
    public final List<CumulativeMark> cumulativeMarks = Collections.synchronizedList(new ArrayList<CumulativeMark>());
    public final List<Exam> exams = Collections.synchronizedList(new ArrayList<Exam>());
    public final List<CalendarEvent> calendarEvents = Collections.synchronizedList(new ArrayList<CalendarEvent>());
    public final List<Receipt> receipts = Collections.synchronizedList(new ArrayList<Receipt>());
    public final List<Spotlight> spotlights = Collections.synchronizedList(new ArrayList<Spotlight>());

    public final List<Staff> staff = Collections.synchronizedList(new ArrayList<Staff>());
    public final List<Leave> leaves = Collections.synchronizedList(new ArrayList<Leave>());

    // --- Intermediate Maps ---
    public final Map<String, String> summary = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    
    public final Map<Integer, String> courseNamesById = Collections.synchronizedMap(new HashMap<Integer, String>());
    public final Map<Integer, String> slotNamesById = Collections.synchronizedMap(new HashMap<Integer, String>());

    public final Map<String, String> cgpaByKey = Collections.synchronizedMap(new HashMap<String, String>());
    public final Map<String, String> attendanceByKey = Collections.synchronizedMap(new HashMap<String, String>());
    public final Map<Integer, String> statusById = Collections.synchronizedMap(new HashMap<Integer, String>());
    public final Map<Integer, Map<String, String>> marksById = Collections.synchronizedMap(
        new HashMap<Integer, Map<String, String>>());
    public final Map<String, Map<String, String>> gradesByKey = Collections.synchronizedMap(
        new HashMap<String, Map<String, String>>());

    // Fallback lists populated from Room DB during Quick Sync
    public final List<Course> cachedCourses = Collections.synchronizedList(new ArrayList<Course>());
    public final List<Slot> cachedSlots = Collections.synchronizedList(new ArrayList<Slot>());

    public final String regNo;

    /**
     * regNo is kept as given.
     */
    public SyncData(String regNo) {
        this.regNo = regNo;
    }

    /**
     * Falls back to the cached list only when no fresh course was staged, and returns the live
     * list rather than a copy.
     */
    public final List<Course> getActiveCourses() {
        return courses.isEmpty() ? cachedCourses : courses;
    }

    /**
     * Staged referential integrity check.
     * Verifies that all child rows (slots, attendance, exams, marks) 
     * reference a course ID present in the same validated snapshot.
     */
    public final synchronized String validateConsistency() {
        List<Course> activeCourses = getActiveCourses();
        // With no active courses, any staged attendance summary or slot fails at once.
        if (activeCourses.isEmpty() && (!attendance.isEmpty() || !slots.isEmpty())) {
            return "Validation failed: Attendance or slots staged without corresponding courses.";
        }

        Set<Integer> courseIds = new HashSet<>();
        for (Course c : activeCourses) {
            courseIds.add(c.id);
        }

        // Verify Slots
        for (Slot s : slots) {
            // Slots, attendance summaries and attendance records need a non-null course ID that is
            // present in the active set.
            if (s.courseId == null || !courseIds.contains(s.courseId)) {
                return "Validation failed: Slot '" + s.slot + "' references missing course ID: " + s.courseId;
            }
        }

        // Verify Attendance
        for (com.mitavan.studentcc.models.Attendance a : attendance) {
            if (a.courseId == null || !courseIds.contains(a.courseId)) {
                return "Validation failed: Attendance summary references missing course ID: " + a.courseId;
            }
        }

        // Verify Attendance Records
        for (com.mitavan.studentcc.models.AttendanceRecord ar : attendanceRecords) {
            if (ar.courseId == null || !courseIds.contains(ar.courseId)) {
                return "Validation failed: AttendanceRecord references missing course ID: " + ar.courseId;
            }
        }

        // Verify Exams
        for (com.mitavan.studentcc.models.Exam e : exams) {
            // Exams and marks may carry a null course ID; only a non-null ID that is absent fails.
            if (e.courseId != null && !courseIds.contains(e.courseId)) {
                return "Validation failed: Exam references missing course ID: " + e.courseId;
            }
        }

        // Verify Marks
        for (com.mitavan.studentcc.models.Mark mk : marks) {
            if (mk.courseId != null && !courseIds.contains(mk.courseId)) {
                return "Validation failed: Mark references missing course ID: " + mk.courseId;
            }
        }

        return null; // referential integrity OK
    }
}
