/*
 * Returns the first row from the DAO's __db and the held statement as one Timetable.AllData, or
 * throws when the cursor is empty. Columns are positional. Index 0 holds the slot id, read without
 * a NULL test. Indices 1 to 6 hold course type, start time, end time, code, title and venue, each
 * checked for NULL.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.concurrent.Callable;

public final class TimetableSlotLookup2 implements Callable {
  public final TimetableDaoImpl dao;

  public final i1.l _statement;

  public TimetableSlotLookup2(TimetableDaoImpl dao, i1.l _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  @Override
  public void finalize() {
    _statement.j();
  }

  @Override
  public Object call() {
    final Cursor _cursor = l1.b_2.b(dao.__db, _statement);
    try {
      final Timetable.AllData _result;
      // Rows after the first are never read.
      if (_cursor.moveToFirst()) {
        _result = new Timetable.AllData();
        _result.slotId = _cursor.getInt(0);
        if (_cursor.isNull(1)) {
          _result.courseType = null;
        } else {
          _result.courseType = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _result.startTime = null;
        } else {
          _result.startTime = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _result.endTime = null;
        } else {
          _result.endTime = _cursor.getString(3);
        }
        if (_cursor.isNull(4)) {
          _result.courseCode = null;
        } else {
          _result.courseCode = _cursor.getString(4);
        }
        if (_cursor.isNull(5)) {
          _result.courseTitle = null;
        } else {
          _result.courseTitle = _cursor.getString(5);
        }
        if (_cursor.isNull(6)) {
          _result.venue = null;
        } else {
          _result.venue = _cursor.getString(6);
        }
      } else {
        _result = null;
      }
      // Zero rows make moveToFirst() false, so _result is null and k1.a_2 is thrown with
      // _statement.e() in its message. A returned value is therefore never null.
      if (_result == null) {
        throw new k1.a_2("Query returned empty result set: ".concat(_statement.e()));
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including the throw above.
      _cursor.close();
    }
  }
}
