/*
 * Callable that runs query against the dao's database through l1.b_2.b and turns each cursor row
 * into a LaundrySchedule, returning them as a list in row order. Column positions are resolved by
 * name once, before the row loop. The cursor is closed in finally even when mapping throws.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.LaundrySchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LaundryScheduleQuery implements Callable {
  public final i1.l query;

  public final LaundryScheduleDaoImpl dao;

  public LaundryScheduleQuery(LaundryScheduleDaoImpl dao, i1.l query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object call() {
    final Cursor _cursor = l1.b_2.b(dao.database, this.query);
    try {
      final int _cursorIndexOfId = l1.a_2.a("id", _cursor);
      final int _cursorIndexOfBlock = l1.a_2.a("block", _cursor);
      final int _cursorIndexOfDate = l1.a_2.a("date", _cursor);
      final int _cursorIndexOfRoomNumber = l1.a_2.a("room_number", _cursor);
      final int _cursorIndexOfLastUpdated = l1.a_2.a("last_updated", _cursor);
      // Capacity matches the cursor's row count, and no rows yield an empty list, never null.
      final List<LaundrySchedule> _result = new ArrayList<LaundrySchedule>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LaundrySchedule _item;
        _item = new LaundrySchedule();
        // id and last_updated are read with no null check, while block, date and room_number keep
        // a SQL NULL as Java null.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfBlock)) {
          _item.block = null;
        } else {
          _item.block = _cursor.getString(_cursorIndexOfBlock);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfRoomNumber)) {
          _item.roomNumber = null;
        } else {
          _item.roomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
        }
        _item.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.add(_item);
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
