package app.dao;

import com.mitavan.studentcc.interfaces.MarksDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the marks and cumulative_marks tables. Each write returns an m4.e_2 that wraps a
 * task. Each read returns an r4.b_2 built from a query object.
 */
public final class MarksDaoImpl implements MarksDao {

    public final k0.m_2 database;

    public final MarkInsertAdapter markInsertAdapter;

    public final CumulativeMarkInsertAdapter cumulativeMarkInsertAdapter;

    public final UpdateCumulativeGradeStatement updateCumulativeGradeStatement;

    public final MarkMatchingAsReadStatement markMatchingAsReadStatement;

    public final DeleteAllMarksStatement deleteAllMarksStatement;

    public final DeleteAllCumulativeMarksStatement deleteAllCumulativeMarksStatement;

    public MarksDaoImpl(final k0.m_2 __db) {
        this.database = __db;
        this.markInsertAdapter = new MarkInsertAdapter(__db, 1);
        this.cumulativeMarkInsertAdapter = new CumulativeMarkInsertAdapter(__db, 1);
        this.updateCumulativeGradeStatement = new UpdateCumulativeGradeStatement(__db);
        // Created but not kept; no method here uses it
        new MarkCourseAsReadStatement(__db);
        this.markMatchingAsReadStatement = new MarkMatchingAsReadStatement(__db);
        this.deleteAllMarksStatement = new DeleteAllMarksStatement(__db);
        this.deleteAllCumulativeMarksStatement = new DeleteAllCumulativeMarksStatement(__db);
    }

    @Override
    public final m4.e_2 insertMarks(final List marks) {
        // The task is only constructed here and its call() is not run, so this method itself
        // writes no rows.
        return new m4.e_2(new InsertMarksTask(this, marks), 1);
    }

    @Override
    public final m4.e_2 insertCumulativeMarks(final ArrayList marks) {
        return new m4.e_2(new InsertCumulativeMarksTask(this, marks), 1);
    }

    @Override
    public final m4.e_2 updateCumulativeGrade(final String courseCode, final String grade) {
        // The statement's placeholders are grade first, then course_code. The task receives grade
        // before courseCode, so swapping them would update the wrong column.
        return new m4.e_2(new UpdateCumulativeGradeTask(this, grade, courseCode), 1);
    }

    @Override
    public final m4.e_2 updateMatchingMarksRead(final int courseId, final String title,
            final Double score, final Double maxScore, final Double weightage,
            final Double maxWeightage, final String status) {
        // Null arguments still match rows, because the statement compares every column with IS
        // rather than =.
        return new m4.e_2(new UpdateMatchingMarksReadTask(this, courseId, title, score, maxScore, weightage, maxWeightage, status), 1);
    }

    @Override
    public final m4.e_2 deleteAllMarks() {
        return new m4.e_2(new DeleteAllMarksTask(this), 1);
    }

    @Override
    public final m4.e_2 deleteAllCumulativeMarks() {
        return new m4.e_2(new DeleteAllCumulativeMarksTask(this), 1);
    }

    @Override
    public final r4.b_2 getCourseSummaries() {
        // INNER JOIN drops courses that have no marks. The CASE yields NULL for rows that are not
        // unread, and COUNT skips NULLs. Marks with is_read 0, 1 and NULL give an unreadMarkCount
        // of 1.
        final String _sql = "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, courses.type AS courseType, courses.credits AS credits, courses.vtop_class_id AS vtopClassId, courses.semester_id AS semesterId, courses.course_system AS courseSystem, COUNT(CASE WHEN is_read IS 0 THEN 1 END) AS unreadMarkCount FROM marks INNER JOIN courses ON course_id = courses.id GROUP BY courses.id";
        final k0.o_2 _statement = k0.o_2.h(0, _sql);
        return m0.d_2.b(new CourseSummaryQuery(this, _statement));
    }

    @Override
    public final r4.b_2 getMarksByCourse(final int courseId) {
        final String _sql = "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, type AS courseType, marks.title AS title, score, max_score AS maxScore, weightage, max_weightage AS maxWeightage, average, status, is_read AS isRead FROM marks INNER JOIN courses ON course_id = courses.id WHERE course_id = ? ORDER BY type DESC, title";
        final k0.o_2 _statement = k0.o_2.h(1, _sql);
        _statement.l0(1, courseId);
        return m0.d_2.b(new CourseMarksQuery(this, _statement));
    }

    @Override
    public final r4.b_2 getAllMarks() {
        final String _sql = "SELECT * FROM marks";
        final k0.o_2 _statement = k0.o_2.h(0, _sql);
        return m0.d_2.b(new MarkQuery(this, _statement));
    }

    @Override
    public final r4.b_2 getUnreadMarkCount() {
        // IS 0 leaves out rows whose is_read is NULL, so those rows never count as unread.
        final String _sql = "SELECT COUNT(id) FROM marks WHERE is_read IS 0";
        final k0.o_2 _statement = k0.o_2.h(0, _sql);
        return m0.d_2.b(new UnreadMarkCountQuery(this, _statement));
    }

    @Override
    public final r4.b_2 getAllMarkDetails() {
        // MarkAllDataQuery reads these columns by position, courseId at 0 through isRead at 11.
        // Reordering or inserting a column shifts every later field.
        final String _sql = "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, type AS courseType, marks.title AS title, score, max_score AS maxScore, weightage, max_weightage AS maxWeightage, average, status, is_read AS isRead FROM marks INNER JOIN courses ON course_id = courses.id ORDER BY courses.title, type DESC, marks.title";
        final k0.o_2 _statement = k0.o_2.h(0, _sql);
        return m0.d_2.b(new MarkAllDataQuery(this, _statement));
    }

    @Override
    public final r4.b_2 getAllCumulativeMarks() {
        final String _sql = "SELECT * FROM cumulative_marks";
        final k0.o_2 _statement = k0.o_2.h(0, _sql);
        return m0.d_2.b(new CumulativeMarkQuery(this, _statement));
    }
}
