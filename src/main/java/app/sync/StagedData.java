/*
 * Collects everything one semester's sync produces before it is written to the database. Each
 * public list and map is wrapped so that single calls lock on the wrapper. In quick mode,
 * SyncBridge fills cachedCourses and cachedSlots from the database, and activeCourses uses the
 * fresh courses when any exist and the cache otherwise. validate checks that slots, attendance,
 * exams and marks point at course IDs in that active set.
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

public final class StagedData {
    public final List<Course> courses = Collections.synchronizedList(new ArrayList<>());
    public final List<Slot> slots = Collections.synchronizedList(new ArrayList<>());
    public final List<Timetable> timetables = Collections.synchronizedList(new ArrayList<>());
    public final List<Attendance> attendanceSummaries = Collections.synchronizedList(new ArrayList<>());
    public final List<AttendanceRecord> attendanceRecords = Collections.synchronizedList(new ArrayList<>());
    public final List<Mark> marks = Collections.synchronizedList(new ArrayList<>());
    public final List<CumulativeMark> cumulativeMarks = Collections.synchronizedList(new ArrayList<>());
    public final List<Exam> exams = Collections.synchronizedList(new ArrayList<>());
    public final List<CalendarEvent> calendarEvents = Collections.synchronizedList(new ArrayList<>());
    public final List<Receipt> receipts = Collections.synchronizedList(new ArrayList<>());
    public final List<Spotlight> spotlights = Collections.synchronizedList(new ArrayList<>());
    public final List<Staff> staff = Collections.synchronizedList(new ArrayList<>());
    public final List<Leave> leaves = Collections.synchronizedList(new ArrayList<>());
    /**
     * Free-form string results kept in insertion order. SyncBridge stores snapshotAccount,
     * cgpaAccount and any parsed cumulative summary keys here.
     */
    public final Map<String, String> extras = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<Integer, String> courseNamesById = Collections.synchronizedMap(new HashMap<>());
    public final Map<Integer, String> courseCodesById = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, String> semesterNames = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, String> otherStrings = Collections.synchronizedMap(new HashMap<>());
    public final Map<Integer, String> intNames = Collections.synchronizedMap(new HashMap<>());
    public final Map<Integer, Map<String, String>> nestedIntMaps = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, Map<String, String>> nestedStringMaps = Collections.synchronizedMap(new HashMap<>());
    public final String semesterId;

    /**
     * Filled by SyncBridge in quick mode from the database, and only when every cached course
     * belongs to the requested semester.
     */
    public final List<Course> cachedCourses = Collections.synchronizedList(new ArrayList<>());
    public final List<Slot> cachedSlots = Collections.synchronizedList(new ArrayList<>());

    public StagedData(String semesterId) {
        this.semesterId = semesterId;
    }

    /**
     * Returns the live fresh list once it holds at least one course, otherwise the live cache
     * list, which can also be empty. Callers get the list itself, not a copy.
     */
    public final List<Course> activeCourses() {
        return courses.isEmpty() ? cachedCourses : courses;
    }

    /**
     * Returns null when the staged data is consistent, otherwise the message for the first broken
     * reference found. It checks slots, attendance summaries, attendance records, exams and marks
     * in that order. The lock is taken on this object, not on the individual lists.
     */
    public final synchronized String validate() {
        List<Course> activeCourses = activeCourses();
        // With no active courses, any slot or attendance summary fails here at once. Staged exams
        // or marks on their own pass this check and are handled by the loops below. Example: zero
        // courses and one slot gives this message.
        if (activeCourses.isEmpty() && (!attendanceSummaries.isEmpty() || !slots.isEmpty())) {
            return "Validation failed: Attendance or slots staged without corresponding courses.";
        }
        // Holds the IDs of the active set, so in quick mode with no fresh courses, slots are
        // checked against cached course IDs.
        Set<Integer> courseIds = new HashSet<>();
        for (Course c : activeCourses) {
            courseIds.add(c.id);
        }
        for (Slot s : slots) {
            // Slots, attendance summaries and attendance records must have a course: a null ID
            // fails just like an unknown one.
            if (s.courseId == null || !courseIds.contains(s.courseId)) {
                return "Validation failed: Slot '" + s.slot + "' references missing course ID: " + s.courseId;
            }
        }
        for (Attendance a : attendanceSummaries) {
            if (a.courseId == null || !courseIds.contains(a.courseId)) {
                return "Validation failed: Attendance summary references missing course ID: " + a.courseId;
            }
        }
        for (AttendanceRecord ar : attendanceRecords) {
            if (ar.courseId == null || !courseIds.contains(ar.courseId)) {
                return "Validation failed: AttendanceRecord references missing course ID: " + ar.courseId;
            }
        }
        for (Exam e : exams) {
            // Exams and marks may have no course; only a non-null ID missing from the set fails.
            // Example: with course IDs {3, 7}, an exam with a null ID passes and a mark with ID 9
            // fails.
            if (e.courseId != null && !courseIds.contains(e.courseId)) {
                return "Validation failed: Exam references missing course ID: " + e.courseId;
            }
        }
        for (Mark m : marks) {
            if (m.courseId != null && !courseIds.contains(m.courseId)) {
                return "Validation failed: Mark references missing course ID: " + m.courseId;
            }
        }
        return null;
    }
}
