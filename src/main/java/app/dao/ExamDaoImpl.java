package app.dao;

import com.mitavan.studentcc.interfaces.ExamsDao;

import java.util.List;

public final class ExamDaoImpl implements ExamsDao {
  public final k0.m_2 __db;

  public final ExamInsertionAdapter __insertionAdapterOfExam;

  public final ClearExamsQuery __preparedStmtOfClearAll;

  public ExamDaoImpl(k0.m_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfExam = new ExamInsertionAdapter(__db, 1);
    this.__preparedStmtOfClearAll = new ClearExamsQuery(__db);
  }

  @Override
  public final m4.e_2 insertAll(final List exams) {
    return new m4.e_2(new InsertExamsCallable(this, exams), 1);
  }

  @Override
  public final m4.e_2 deleteAll() {
    return new m4.e_2(new ClearExamsCallable(this), 1);
  }

  @Override
  public final r4.b_2 getAll() {
    final String _sql = "SELECT * FROM exams";
    final k0.o_2 _statement = k0.o_2.h(0, _sql);
    return m0.d_2.b(new GetAllExamsCallable(this, _statement));
  }

  @Override
  public final r4.b_2 getTitles() {
    // Newest start_time first.
    final String _sql = "SELECT DISTINCT title FROM exams ORDER BY start_time DESC";
    final k0.o_2 _statement = k0.o_2.h(0, _sql);
    return m0.d_2.b(new GetExamTitlesCallable(this, _statement));
  }

  @Override
  public final r4.b_2 getExamsByTitle(final String title) {
    // LEFT JOINs keep exams with no course or slot, but a course with two slots yields two rows
    // for the same exam. Rows with a NULL start_time sort last. GetExamAllDataCallable reads these
    // columns by position.
    final String _sql = "SELECT courses.code AS courseCode, slots.slot AS slot, courses.title AS courseTitle, exams.start_time AS startTime, exams.end_time AS endTime, exams.venue AS venue, exams.seat_location AS seatLocation, exams.seat_number AS seatNumber FROM exams LEFT JOIN courses ON exams.course_id = courses.id LEFT JOIN slots ON slots.course_id = courses.id WHERE exams.title = ? ORDER BY CASE WHEN exams.start_time IS NULL THEN 1 ELSE 0 END, exams.start_time";
    final k0.o_2 _statement = k0.o_2.h(1, _sql);
    int _argIndex = 1;
    if (title == null) {
      _statement.I(_argIndex);
    } else {
      _statement.x(_argIndex, title);
    }
    return m0.d_2.b(new GetExamAllDataCallable(this, _statement));
  }

  @Override
  public final r4.b_2 getExamsBetween(final long fromDate, final long toDate) {
    // Half-open range: with fromDate 100 and toDate 200, a start of 100 is included and 200 is
    // not. Exams with no matching course or a NULL start_time are left out.
    final String _sql = "SELECT code AS courseCode, courses.title AS courseTitle, start_time AS startTime, end_time AS endTime FROM courses, exams WHERE exams.course_id = courses.id AND exams.start_time >= ? AND exams.start_time < ?";
    final k0.o_2 _statement = k0.o_2.h(2, _sql);
    int _argIndex = 1;
    _statement.l0(_argIndex, fromDate);
    _argIndex = 2;
    _statement.l0(_argIndex, toDate);
    return m0.d_2.b(new ExamDataCallable(this, _statement));
  }

  @Override
  public final r4.b_2 isExamsOngoing(final long firstTime, final long secondTime) {
    // Gives 1 when the last exam starting before secondTime and the first starting after firstTime
    // share a title, else 0. If either subquery finds no exam, the comparison is NULL and the
    // result is 0.
    final String _sql = "SELECT CASE WHEN (SELECT title FROM exams WHERE start_time < ? ORDER BY start_time DESC LIMIT 1) = (SELECT title FROM exams WHERE start_time > ? ORDER BY start_time ASC LIMIT 1) THEN 1 ELSE 0 END AS exams_ongoing";
    final k0.o_2 _statement = k0.o_2.h(2, _sql);
    int _argIndex = 1;
    // Placeholder 1 is the `start_time < ?` bound and takes secondTime; placeholder 2 takes
    // firstTime.
    _statement.l0(_argIndex, secondTime);
    _argIndex = 2;
    _statement.l0(_argIndex, firstTime);
    return m0.d_2.b(new FirstBooleanCallable(this, _statement));
  }
}
