/*
 * Maps each row of the cursor from the DAO's database and the held statement into a
 * Timetable.AllData and returns them as a list. Columns are read by position. The query must put
 * slot id first, then course type, start time, end time, course code, course title and venue, at
 * indices 0 to 6.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TimetableListQuery implements Callable {
  public final TimetableDaoImpl dao;

  public final i1.l _statement;

  public TimetableListQuery(TimetableDaoImpl dao, i1.l _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  @Override
  public void finalize() {
    _statement.j();
  }

  @Override
  public Object call() {
    final Cursor _cursor = l1.b_2.b(dao.database, _statement);
    try {
      // The list is presized from getCount(). No rows gives an empty list.
      final List<Timetable.AllData> _result = new ArrayList<Timetable.AllData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Timetable.AllData _item;
        _item = new Timetable.AllData();
        // slotId is read from column 0 straight into an int with no NULL test. Columns 1 to 6 are
        // text and become null when NULL.
        _item.slotId = _cursor.getInt(0);
        if (_cursor.isNull(1)) {
          _item.courseType = null;
        } else {
          _item.courseType = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item.startTime = null;
        } else {
          _item.startTime = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _item.endTime = null;
        } else {
          _item.endTime = _cursor.getString(3);
        }
        if (_cursor.isNull(4)) {
          _item.courseCode = null;
        } else {
          _item.courseCode = _cursor.getString(4);
        }
        if (_cursor.isNull(5)) {
          _item.courseTitle = null;
        } else {
          _item.courseTitle = _cursor.getString(5);
        }
        if (_cursor.isNull(6)) {
          _item.venue = null;
        } else {
          _item.venue = _cursor.getString(6);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block closes the cursor whether the loop completes or throws.
      _cursor.close();
    }
  }
}
