/*
 * Checks the marks and attendance-record DAOs: each test inserts courses 1 and 2, adds marks or
 * records from the static helpers, runs one update or delete and reads back what is left. Unread
 * counts treat only an explicit false as unread, and marking read works on rows first read back
 * through getMarksByCourse.
 */
package com.mitavan.studentcc.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Unread marks and marking them read; deletes of attendance records by course and of estimated rows. */
@RunWith(RobolectricTestRunner.class)
public class MarksAndAttendanceTest extends DbTestBase {

    /**
     * Fixes maxScore at 50 and status at Present, so rows differ only by course, title, score and
     * read flag.
     */
    static Mark mark(int courseId, String title, Double score, Boolean isRead) {
        Mark m = new Mark();
        m.courseId = courseId;
        m.title = title;
        m.score = score;
        m.maxScore = 50.0;
        m.status = "Present";
        m.isRead = isRead;
        return m;
    }

    static AttendanceRecord record(int courseId, long date, String session, String remarks) {
        AttendanceRecord r = new AttendanceRecord();
        r.courseId = courseId;
        r.date = date;
        r.session = session;
        r.remarks = remarks;
        return r;
    }

    void seedCourses() {
        run(db.coursesDao().insertCourses(Arrays.asList(CourseQueriesTest.course(1, "CSE101", "Algorithms"),
                CourseQueriesTest.course(2, "MAT201", "Calculus"))));
    }

    @Test
    public void unreadCountSkipsReadAndNullRows() {
        seedCourses();
        // Of false, true, null and false, only the two falses are unread, one per course; the null
        // Quiz row is not counted.
        run(db.marksDao().insertMarks(Arrays.asList(mark(1, "CAT1", 40.0, false), mark(1, "CAT2", 30.0, true),
                mark(2, "Quiz", 5.0, null), mark(2, "CAT1", 45.0, false))));
        assertEquals(Integer.valueOf(2), get(db.marksDao().getUnreadMarkCount()));
        List<Course.AllData> courses = get(db.marksDao().getCourses());
        assertEquals(2, courses.size());
        for (Course.AllData c : courses) {
            assertEquals(Integer.valueOf(1), c.unreadMarkCount);
        }
    }

    @Test
    public void markingReadMatchesEveryColumnIncludingNulls() {
        seedCourses();
        // The first mark has a null score, so marking it read must still match that row despite
        // the null column.
        run(db.marksDao().insertMarks(Arrays.asList(mark(1, "CAT1", null, false), mark(1, "CAT2", 30.0, false))));
        List<Mark.AllData> marks = get(db.marksDao().getMarksByCourse(1));
        // Passes only the CAT1 row that was read back, copied from the subList view into its own
        // list; CAT2 is expected to stay unread.
        run(db.marksDao().getUnreadMarksForCourse(1, new ArrayList<>(marks.subList(0, 1))));
        List<Mark.AllData> after = get(db.marksDao().getMarksByCourse(1));
        assertEquals(Boolean.TRUE, after.get(0).isRead);
        assertEquals(Boolean.FALSE, after.get(1).isRead);
        assertEquals(Integer.valueOf(1), get(db.marksDao().getUnreadMarkCount()));
    }

    @Test
    public void deleteByCourseRemovesOnlyThatCourse() {
        seedCourses();
        run(db.attendanceRecordDao().insert(Arrays.asList(record(1, 1, "Lecture", null), record(2, 2, "Lecture", null))));
        run(db.attendanceRecordDao().deleteByCourse(1));
        List<AttendanceRecord> all = get(db.attendanceRecordDao().getAll());
        assertEquals(1, all.size());
        assertEquals(Integer.valueOf(2), all.get(0).courseId);
    }

    @Test
    public void deleteEstimatedRemovesOnlyEstimatedOdRows() {
        seedCourses();
        String estimated = "Estimated OD from course without detailed attendance";
        // Only the first row has both the Estimated session and the estimated remark; the other
        // two each differ in one column and are expected to stay.
        run(db.attendanceRecordDao().insert(Arrays.asList(record(1, 1, "Estimated", estimated),
                record(1, 2, "Estimated", "other"), record(1, 3, "Lecture", estimated))));
        run(db.attendanceRecordDao().deleteEstimated());
        List<AttendanceRecord> left = get(db.attendanceRecordDao().getByCourse(1));
        assertEquals(2, left.size());
        // The remaining dates are 2 and 3, and 3 comes first, so getByCourse returns the later
        // date first.
        assertEquals(Long.valueOf(3), left.get(0).date);
        assertTrue(left.stream().noneMatch(r -> "Estimated".equals(r.session) && estimated.equals(r.remarks)));
    }
}
