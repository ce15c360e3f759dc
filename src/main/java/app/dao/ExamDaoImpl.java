/*
 * Serves exam rows to callers as deferred Rx types. Writes go through Completables wrapping
 * callables that use the adapter and the shared DELETE held here. Each read builds a
 * RoomSQLiteQuery with the right argument count, binds its values in placeholder order, and wraps
 * it in a callable passed to RxRoom.createSingle. That callable maps the cursor rows and releases
 * the statement in its finalizer.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.ExamsDao;

import java.util.List;

public final class ExamDaoImpl implements ExamsDao {
  public final RoomDatabase __db;

  public final ExamInsertionAdapter __insertionAdapterOfExam;

  public final ClearExamsQuery __preparedStmtOfClearAll;

  public ExamDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExam = new ExamInsertionAdapter(__db, 1);
    this.__preparedStmtOfClearAll = new ClearExamsQuery(__db);
  }

  @Override
  public final Completable insert(final List exams) {
    return Completable.fromCallable(new InsertExamsCallable(this, exams));
  }

  @Override
  public final Completable deleteAll() {
    return Completable.fromCallable(new ClearExamsCallable(this));
  }

  @Override
  public final Single getExams() {
    final String _sql = "SELECT * FROM exams";
    // Zero arguments: SELECT * binds nothing, and the callable finds each column by name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new GetAllExamsCallable(this, _statement));
  }

  @Override
  public final Single getTitles() {
    final String _sql = "SELECT DISTINCT title FROM exams ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new StringListCallable(this, _statement));
  }

  @Override
  public final Single getExamsByTitle(final String title) {
    // LEFT JOINs keep an exam that has no course or slot, with NULLs in those columns; a course
    // with several slots yields one row per slot. The CASE key sorts exams with a NULL start_time
    // after all the others.
    final String _sql = "SELECT courses.code AS courseCode, slots.slot AS slot, courses.title AS courseTitle, exams.start_time AS startTime, exams.end_time AS endTime, exams.venue AS venue, exams.seat_location AS seatLocation, exams.seat_number AS seatNumber FROM exams LEFT JOIN courses ON exams.course_id = courses.id LEFT JOIN slots ON slots.course_id = courses.id WHERE exams.title = ? ORDER BY CASE WHEN exams.start_time IS NULL THEN 1 ELSE 0 END, exams.start_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null title is bound as NULL, and "= NULL" matches no row, so the result is an empty list.
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    return RxRoom.createSingle(new GetExamAllDataCallable(this, _statement));
  }

  @Override
  public final Single getExamBetween(final long fromDate, final long toDate) {
    // The range is half-open: an exam starting exactly at toDate is left out. The implicit inner
    // join drops exams with no matching course.
    final String _sql = "SELECT code AS courseCode, courses.title AS courseTitle, start_time AS startTime, end_time AS endTime FROM courses, exams WHERE exams.course_id = courses.id AND exams.start_time >= ? AND exams.start_time < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toDate);
    return RxRoom.createSingle(new ExamDataCallable(this, _statement));
  }

  @Override
  public final Single isExamsOngoing(final long firstTime, final long secondTime) {
    // Yields 1 when the latest exam starting before the first bound value and the earliest exam
    // starting after the second share a title. If either subquery finds no row, or a title is
    // NULL, the comparison is NULL and the CASE gives 0.
    final String _sql = "SELECT CASE WHEN (SELECT title FROM exams WHERE start_time < ? ORDER BY start_time DESC LIMIT 1) = (SELECT title FROM exams WHERE start_time > ? ORDER BY start_time ASC LIMIT 1) THEN 1 ELSE 0 END AS exams_ongoing";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The parameters are bound in reverse: secondTime fills the "start_time < ?" slot and
    // firstTime fills "start_time > ?". For example, with an exam titled X starting before
    // secondTime and the next exam after firstTime also titled X, the result is 1.
    _statement.bindLong(_argIndex, secondTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, firstTime);
    return RxRoom.createSingle(new FirstBooleanCallable(this, _statement));
  }
}
