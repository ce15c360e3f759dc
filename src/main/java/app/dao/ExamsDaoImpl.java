/*
 * Serves exam data by turning each call into an object that shares this DAO's database. The two
 * writes, insertAll and deleteAll, wrap a Callable holding this DAO in m9.d_2 with the constant 1.
 * The five reads build an i1.l statement from SQL text, set any arguments by 1-based placeholder
 * index, and pass a query object holding this DAO and the statement to k1.d_2.b. The insertion and
 * deletion adapters are built once in the constructor and kept in public fields beside database.
 */
package app.dao;

import com.mitavan.studentcc.interfaces.ExamsDao;

import java.util.List;

public final class ExamsDaoImpl implements ExamsDao {
    public final i1.j_2 database;
    public final ExamInsertionAdapter insertionAdapter;
    public final ExamDeleteAll deletionAdapter;

    public ExamsDaoImpl(final i1.j_2 _database) {
        this.database = _database;
        this.insertionAdapter = new ExamInsertionAdapter(_database, 1);
        this.deletionAdapter = new ExamDeleteAll(_database);
    }

    @Override
    public m9.d_2 insertAll(List exams) {
        return new m9.d_2(new InsertExamsCallable(this, exams), 1);
    }

    @Override
    public q9.a_2 getExamTitles() {
        // DISTINCT collapses titles repeated across exam rows, and the list is ordered by
        // start_time with the newest first.
        final String _sql = "SELECT DISTINCT title FROM exams ORDER BY start_time DESC";
        final i1.l _statement = i1.l.g(0, _sql);

        return k1.d_2.b(new StringListQuery(ExamsDaoImpl.this, _statement));
    }

    @Override
    public q9.a_2 getAllExams() {
        final String _sql = "SELECT * FROM exams";
        final i1.l _statement = i1.l.g(0, _sql);

        return k1.d_2.b(new ExamListQuery(ExamsDaoImpl.this, _statement));
    }

    @Override
    public m9.d_2 deleteAll() {
        return new m9.d_2(new ClearTableCallable(this), 1);
    }

    @Override
    public q9.a_2 isExamOngoing(long currentTime, long currentTimePlus15Min) {
        // Gives 1 when the latest exam starting before currentTimePlus15Min has the same title as
        // the earliest exam starting after currentTime, otherwise 0. If either subquery finds no
        // row, the comparison is with NULL and is not true, so the result is 0. For example, two
        // exams titled Midterm at 9:00 and 14:00 with currentTime 11:00 match both subqueries and
        // give 1.
        final String _sql = "SELECT CASE WHEN (SELECT title FROM exams WHERE start_time < ? ORDER BY start_time DESC LIMIT 1) = (SELECT title FROM exams WHERE start_time > ? ORDER BY start_time ASC LIMIT 1) THEN 1 ELSE 0 END AS exams_ongoing";
        final i1.l _statement = i1.l.g(2, _sql);
        int _argIndex = 1;
        // Index 1 is the placeholder in the first subquery, so it takes currentTimePlus15Min, and
        // index 2 takes currentTime; swapping them changes which exams are compared.
        _statement.L(_argIndex, currentTimePlus15Min);
        _argIndex = 2;
        _statement.L(_argIndex, currentTime);

        return k1.d_2.b(new ExamBooleanQuery(ExamsDaoImpl.this, _statement));
    }

    @Override
    public q9.a_2 getExamsByTitle(final String title) {
        // The LEFT JOINs keep exams whose course or slot row is missing, leaving those columns
        // null, and a course with several slots yields one row per slot. The ORDER BY puts rows
        // with a null start_time last and the rest in ascending order.
        final String _sql = "SELECT courses.code AS courseCode, slots.slot AS slot, courses.title AS courseTitle, exams.start_time AS startTime, exams.end_time AS endTime, exams.venue AS venue, exams.seat_location AS seatLocation, exams.seat_number AS seatNumber FROM exams LEFT JOIN courses ON exams.course_id = courses.id LEFT JOIN slots ON slots.course_id = courses.id WHERE exams.title = ? ORDER BY CASE WHEN exams.start_time IS NULL THEN 1 ELSE 0 END, exams.start_time";
        final i1.l _statement = i1.l.g(1, _sql);
        int _argIndex = 1;
        if (title == null) {
            _statement.k0(_argIndex);
        } else {
            _statement.p(_argIndex, title);
        }

        return k1.d_2.b(new ExamAllDataListQuery(ExamsDaoImpl.this, _statement));
    }

    @Override
    public q9.a_2 getExamsBetween(long startTime, long endTime) {
        // The comma join is an inner join, so exams without a matching course are dropped. The
        // range is half-open: with startTime 100 and endTime 200, an exam starting at 100 is
        // included and one at 200 is not.
        final String _sql = "SELECT code AS courseCode, courses.title AS courseTitle, start_time AS startTime, end_time AS endTime FROM courses, exams WHERE exams.course_id = courses.id AND exams.start_time >= ? AND exams.start_time < ?";
        final i1.l _statement = i1.l.g(2, _sql);
        int _argIndex = 1;
        _statement.L(_argIndex, startTime);
        _argIndex = 2;
        _statement.L(_argIndex, endTime);

        return k1.d_2.b(new FirstExamQuery(ExamsDaoImpl.this, _statement));
    }
}
