/*
 * Checks the course and exam queries against the app's database: each test seeds two courses, one
 * slot each and attendance for only the first, then reads one DAO query and asserts its joined
 * columns or row order.
 */
package com.mitavan.studentcc.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.models.Slot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Joins of courses, slots and attendance, and the exam queries over them. */
@RunWith(RobolectricTestRunner.class)
public class CourseQueriesTest extends DbTestBase {

    /**
     * Derives faculty and venue from the id, so id 2 gives F2 and V2.
     */
    static Course course(int id, String code, String title) {
        Course c = new Course();
        c.id = id;
        c.code = code;
        c.title = title;
        c.type = "Theory";
        c.faculty = "F" + id;
        c.venue = "V" + id;
        return c;
    }

    static Slot slot(int id, String name, int courseId) {
        Slot s = new Slot();
        s.id = id;
        s.slot = name;
        s.courseId = courseId;
        return s;
    }

    /**
     * The null check keeps start + 10 from unboxing a null start, so an unscheduled exam keeps
     * both times null; a start of 500 ends at 510.
     */
    static Exam exam(int courseId, String title, Long start) {
        Exam e = new Exam();
        e.courseId = courseId;
        e.title = title;
        e.startTime = start;
        e.endTime = start == null ? null : start + 10;
        return e;
    }

    /**
     * Course 1 (CSE101) gets slot B1 and the only attendance row, 9 of 10 at 90 percent; course 2
     * (MAT201) gets slot A1 and no attendance row.
     */
    void seed() {
        run(db.coursesDao().insertCourses(Arrays.asList(course(1, "CSE101", "Algorithms"), course(2, "MAT201", "Calculus"))));
        run(db.coursesDao().insertSlots(Arrays.asList(slot(10, "B1", 1), slot(11, "A1", 2))));
        Attendance a = new Attendance();
        a.courseId = 1;
        a.attended = 9;
        a.total = 10;
        a.percentage = 90;
        run(db.attendanceDao().insertAll(Arrays.asList(a)));
    }

    @Test
    public void courseByCodeJoinsSlotAndAttendance() {
        seed();
        List<Course.AllData> rows = get(db.coursesDao().getByCourseCode("CSE101"));
        assertEquals(1, rows.size());
        Course.AllData row = rows.get(0);
        assertEquals(Integer.valueOf(1), row.courseId);
        assertEquals("Algorithms", row.courseTitle);
        assertEquals("B1", row.slot);
        assertEquals(Integer.valueOf(9), row.attendanceAttended);
        assertEquals(Integer.valueOf(90), row.attendancePercentage);
    }

    @Test
    public void courseBySlotLeavesAttendanceNullWhenMissing() {
        seed();
        // Slot 11 belongs to course 2, which has no attendance row, so the row still comes back
        // but with its attendance columns null.
        Course.AllData row = get(db.coursesDao().getCourseDataBySlot(11));
        assertEquals("MAT201", row.courseCode);
        assertNull(row.attendanceTotal);
    }

    @Test
    public void distinctCodesAreOrderedBySlot() {
        seed();
        List<String> codes = get(db.coursesDao().getDistinctCodes());
        // A1 sorts before B1, so MAT201 is expected before CSE101, the reverse of insertion order.
        assertEquals(Arrays.asList("MAT201", "CSE101"), codes);
    }

    @Test
    public void examsByTitleJoinCourseAndSlotAndPutUnscheduledLast() {
        seed();
        // Only the two FAT exams should come back: the one at 500 first and the unscheduled one
        // last.
        run(db.examsDao().insert(Arrays.asList(exam(1, "FAT", null), exam(2, "FAT", 500L), exam(1, "CAT1", 100L))));
        List<Exam.AllData> rows = get(db.examsDao().getExamsByTitle("FAT"));
        assertEquals(2, rows.size());
        assertEquals("MAT201", rows.get(0).courseCode);
        assertEquals("A1", rows.get(0).slot);
        assertEquals("CSE101", rows.get(1).courseCode);
        assertNull(rows.get(1).startTime);
    }

    @Test
    public void examBetweenReturnsTheExamStartingInTheRange() {
        seed();
        run(db.examsDao().insert(Arrays.asList(exam(1, "CAT1", 100L), exam(2, "CAT1", 200L))));
        // Only the start of 200 lies in 150 to 201, while that exam's end, 210, lies past the
        // range.
        Exam.AllData row = get(db.examsDao().getExamBetween(150, 201));
        assertEquals("Calculus", row.courseTitle);
        assertEquals(Long.valueOf(200), row.startTime);
    }

    @Test
    public void examsOngoingWhenTheExamsAroundNowShareATitle() {
        seed();
        run(db.examsDao().insert(Arrays.asList(exam(1, "CAT1", 100L), exam(2, "CAT1", 300L), exam(1, "FAT", 900L))));
        // At 200 the exams before and after (CAT1 at 100, CAT1 at 300) share a title; at 500 they
        // are CAT1 and FAT, so exams are expected not to be ongoing.
        assertEquals(Boolean.TRUE, get(db.examsDao().isExamsOngoing(200, 200)));
        assertEquals(Boolean.FALSE, get(db.examsDao().isExamsOngoing(500, 500)));
    }
}
