/*
 * Data access for marks and cumulative marks. Writes wrap task objects in
 * Completable.fromCallable; the tasks reach back into this DAO's public database, adapters and
 * statements, so nothing touches the database until the Completable is subscribed, and each
 * subscription runs the task again. Reads acquire a pooled RoomSQLiteQuery, bind any argument, and
 * hand it to a query object that RxRoom runs when the Single is subscribed. The tasks read the
 * fields set in the constructor.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.MarksDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the marks and cumulative_marks tables. Each write returns an Completable that wraps a
 * task. Each read returns an Single built from a query object.
 */
public final class MarksDaoImpl implements MarksDao {

    public final RoomDatabase database;

    public final MarkInsertAdapter markInsertAdapter;

    public final CumulativeMarkInsertAdapter cumulativeMarkInsertAdapter;

    public final UpdateCumulativeGradeStatement updateCumulativeGradeStatement;

    public final MarkMatchingAsReadStatement markMatchingAsReadStatement;

    public final DeleteAllMarksStatement deleteAllMarksStatement;

    public final DeleteAllCumulativeMarksStatement deleteAllCumulativeMarksStatement;

    /**
     * Every adapter and shared statement is tied to the same database passed in here.
     */
    public MarksDaoImpl(final RoomDatabase __db) {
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
    public final Completable insertMarks(final List marks) {
        // Nothing is inserted here; InsertMarksTask writes the whole list in one transaction when
        // the Completable is subscribed, and subscribing twice inserts twice.
        return Completable.fromCallable(new InsertMarksTask(this, marks));
    }

    @Override
    public final Completable insertCumulativeMarks(final ArrayList marks) {
        return Completable.fromCallable(new InsertCumulativeMarksTask(this, marks));
    }

    @Override
    public final Completable updateCumulativeGrade(final String courseCode, final String grade) {
        // The task receives grade before courseCode, the reverse of this method's parameter order;
        // nothing runs until subscription.
        return Completable.fromCallable(new PairUpdateTask(this, grade, courseCode));
    }

    @Override
    public final Completable updateMatchingMarksRead(final int courseId, final String title,
            final Double score, final Double maxScore, final Double weightage,
            final Double maxWeightage, final String status) {
        // All seven values go to UpdateCourseTask unchanged; null Double or String values are
        // passed on as null.
        return Completable.fromCallable(new UpdateCourseTask(this, courseId, title, score, maxScore, weightage, maxWeightage, status));
    }

    @Override
    public final Completable deleteMarks() {
        return Completable.fromCallable(new ClearCalendarTask(this));
    }

    @Override
    public final Completable deleteCumulativeMarks() {
        return Completable.fromCallable(new ClearExamsTask(this));
    }

    @Override
    public final Single getCourses() {
        // One row per course that has at least one mark, because the inner join drops courses
        // without marks. COUNT skips the NULL the CASE yields for other rows, so only is_read IS 0
        // is counted; e.g. a course with two unread marks and one with is_read 1 gives
        // unreadMarkCount 2, and a NULL is_read is not counted.
        final String _sql = "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, courses.type AS courseType, courses.credits AS credits, courses.vtop_class_id AS vtopClassId, courses.semester_id AS semesterId, courses.course_system AS courseSystem, COUNT(CASE WHEN is_read IS 0 THEN 1 END) AS unreadMarkCount FROM marks INNER JOIN courses ON course_id = courses.id GROUP BY courses.id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new UnreadMarkSummaryQuery(this, _statement));
    }

    @Override
    public final Single getMarksByCourse(final int courseId) {
        // Same columns as getAllMarkDetails, limited to one course id and sorted by type
        // descending, then title; the single placeholder is why the query is acquired with 1
        // argument.
        final String _sql = "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, type AS courseType, marks.title AS title, score, max_score AS maxScore, weightage, max_weightage AS maxWeightage, average, status, is_read AS isRead FROM marks INNER JOIN courses ON course_id = courses.id WHERE course_id = ? ORDER BY type DESC, title";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Position 1 is the course_id placeholder, bound before the query object exists, so each
        // call binds its own id.
        _statement.bindLong(1, courseId);
        return RxRoom.createSingle(new CourseMarksQuery(this, _statement));
    }

    @Override
    public final Single getMarks() {
        final String _sql = "SELECT * FROM marks";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new AllMarksQuery(this, _statement));
    }

    @Override
    public final Single getUnreadMarkCount() {
        // Counts marks with is_read IS 0; rows with is_read NULL or 1 are left out, and an empty
        // table gives 0.
        final String _sql = "SELECT COUNT(id) FROM marks WHERE is_read IS 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new UnreadMarkCountQuery(this, _statement));
    }

    @Override
    public final Single getAllMarkDetails() {
        // The order of this select list fixes the positions 0 to 11 that MarkAllDataQuery reads,
        // so any change to the column list must be matched there.
        final String _sql = "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, type AS courseType, marks.title AS title, score, max_score AS maxScore, weightage, max_weightage AS maxWeightage, average, status, is_read AS isRead FROM marks INNER JOIN courses ON course_id = courses.id ORDER BY courses.title, type DESC, marks.title";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new MarkAllDataQuery(this, _statement));
    }

    @Override
    public final Single getCumulativeMarks() {
        // Unsorted; rows come back in whatever order SQLite returns them.
        final String _sql = "SELECT * FROM cumulative_marks";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new CumulativeMarkQuery(this, _statement));
    }
}
