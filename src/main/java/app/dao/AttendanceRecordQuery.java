package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.AttendanceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps attendance rows to AttendanceRecord. Columns are found by name, so their order in the
 * SELECT does not matter.
 */
public final class AttendanceRecordQuery implements Callable<List<AttendanceRecord>> {
    public final AttendanceRecordDaoImpl attendanceDao;
    public final k0.o_2 query;

    public AttendanceRecordQuery(AttendanceRecordDaoImpl attendanceDao, k0.o_2 query) {
        this.attendanceDao = attendanceDao;
        this.query = query;
    }

    /**
     * n() is reached only from finalize, not after call().
     */
    @Override
    public final void finalize() {
        this.query.n();
    }

    @Override
    public final List<AttendanceRecord> call() {
        Cursor _cursor = n0.b_2.b(this.attendanceDao.database, this.query);
        try {
            int _cursorIndexOfId = n0.a_2.a("id", _cursor);
            int _cursorIndexOfCourseId = n0.a_2.a("course_id", _cursor);
            int _cursorIndexOfDate = n0.a_2.a("date", _cursor);
            int _cursorIndexOfSession = n0.a_2.a("session", _cursor);
            int _cursorIndexOfStatus = n0.a_2.a("status", _cursor);
            int _cursorIndexOfRemarks = n0.a_2.a("remarks", _cursor);
            int _cursorIndexOfDateString = n0.a_2.a("date_string", _cursor);
            // An empty result gives an empty list, never null.
            List<AttendanceRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                AttendanceRecord _item = new AttendanceRecord();
                // id is read without a NULL check, unlike every other field.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfCourseId)) {
                    _item.courseId = null;
                } else {
                    _item.courseId = Integer.valueOf(_cursor.getInt(_cursorIndexOfCourseId));
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.date = null;
                } else {
                    // date is read as a long, so values beyond the int range are kept.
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
            // The cursor is closed in finally, so it is released even if mapping a row throws.
            _cursor.close();
        }
    }
}
