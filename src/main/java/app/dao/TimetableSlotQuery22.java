/*
 * Callable that turns the first row of query's result into one Timetable.AllData, taking slotId
 * from column 0 and courseType, startTime, endTime, courseCode, courseTitle and venue from columns
 * 1 to 6. Any further rows are ignored. An empty result throws k1.a_2 rather than returning null.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.concurrent.Callable;

public final class TimetableSlotQuery22 implements Callable {
  public final i1.l query;

  public final TimetableDaoImpl dao;

  public TimetableSlotQuery22(TimetableDaoImpl dao, i1.l query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object call() {
    final Cursor _cursor = l1.b_2.b(this.dao.database, this.query);
    try {
      final Timetable.AllData _result;
      if (_cursor.moveToFirst()) {
        final Timetable.AllData _item_1 = new Timetable.AllData();
        // Only slotId is read without a null check, and each string column keeps a SQL NULL as
        // null.
        _item_1.slotId = _cursor.getInt(0);
        if (_cursor.isNull(1)) {
          _item_1.courseType = null;
        } else {
          _item_1.courseType = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item_1.startTime = null;
        } else {
          _item_1.startTime = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _item_1.endTime = null;
        } else {
          _item_1.endTime = _cursor.getString(3);
        }
        if (_cursor.isNull(4)) {
          _item_1.courseCode = null;
        } else {
          _item_1.courseCode = _cursor.getString(4);
        }
        if (_cursor.isNull(5)) {
          _item_1.courseTitle = null;
        } else {
          _item_1.courseTitle = _cursor.getString(5);
        }
        if (_cursor.isNull(6)) {
          _item_1.venue = null;
        } else {
          _item_1.venue = _cursor.getString(6);
        }
        _result = _item_1;
      } else {
        _result = null;
      }
      // The only way to reach null here is a failed moveToFirst, because the else branch is the
      // only place that assigns null.
      if (_result == null) {
        throw new k1.a_2("Query returned empty result set: " + query.e());
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public final void finalize() {
    query.j();
  }
}
