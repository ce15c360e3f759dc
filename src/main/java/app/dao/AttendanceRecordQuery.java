/*
 * Runs one prepared attendance query against the database of an AttendanceRecordDaoImpl and turns
 * every result row into an AttendanceRecord. The constructor stores the DAO and a query whose
 * arguments are already bound. call() opens a cursor, finds the seven column positions by name,
 * copies each row into a new record and closes the cursor in every case. Nullable columns become
 * null fields rather than numbers. The same instance can be called again, because call() leaves
 * the query bound.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.AttendanceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AttendanceRecordQuery implements Callable<List<AttendanceRecord>> {
    /**
     * Source of the database handle; only its database field is read here.
     */
    public final AttendanceRecordDaoImpl attendanceDao;
    /**
     * Query with its arguments already bound by the caller; this class never binds or changes
     * arguments.
     */
    public final RoomSQLiteQuery query;

    public AttendanceRecordQuery(AttendanceRecordDaoImpl attendanceDao, RoomSQLiteQuery query) {
        this.attendanceDao = attendanceDao;
        this.query = query;
    }

    /**
     * release() is reached only from finalize, not after call().
     */
    @Override
    public final void finalize() {
        this.query.release();
    }

    @Override
    public final List<AttendanceRecord> call() {
        // Opens the cursor on the DAO's database; false tells DBUtil not to copy the cursor into
        // memory, and null passes no cancellation signal.
        Cursor _cursor = DBUtil.query(this.attendanceDao.database, this.query, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws here, so a result lacking any of these seven columns fails before any record
            // is built.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
            int _cursorIndexOfDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "date_string");
            // Presized to the row count; an empty result gives an empty list, never null.
            List<AttendanceRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                AttendanceRecord _item = new AttendanceRecord();
                // id goes straight into the plain field with no null check, unlike the six columns
                // below.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // Each nullable column is checked with isNull first, so a NULL becomes a null
                // field; e.g. a NULL course_id yields courseId null, while 12 yields Integer 12.
                if (_cursor.isNull(_cursorIndexOfCourseId)) {
                    _item.courseId = null;
                } else {
                    _item.courseId = Integer.valueOf(_cursor.getInt(_cursorIndexOfCourseId));
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.date = null;
                } else {
                    // date is kept as a Long read with getLong, so values beyond the int range are
                    // kept whole.
                    _item.date = Long.valueOf(_cursor.getLong(_cursorIndexOfDate));
                }
                if (_cursor.isNull(_cursorIndexOfSession)) {
                    _item.session = null;
                } else {
                    _item.session = _cursor.getString(_cursorIndexOfSession);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _item.status = null;
                } else {
                    _item.status = _cursor.getString(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfRemarks)) {
                    _item.remarks = null;
                } else {
                    _item.remarks = _cursor.getString(_cursorIndexOfRemarks);
                }
                if (_cursor.isNull(_cursorIndexOfDateString)) {
                    _item.dateString = null;
                } else {
                    _item.dateString = _cursor.getString(_cursorIndexOfDateString);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed in finally so the cursor is freed even when a column lookup or row read
            // throws.
            _cursor.close();
        }
    }
}
