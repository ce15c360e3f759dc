/*
 * Runs a prepared query on the laundry schedule DAO's database and builds a list with one
 * LaundrySchedule per row, finding columns by name rather than by position. An empty result gives
 * an empty list, not an exception. The cursor is closed in a finally block, and the query goes
 * back to Room's pool only when this callable is finalized.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.LaundrySchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class LaundryScheduleListCallable implements Callable {

  public final LaundryScheduleDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public LaundryScheduleListCallable(LaundryScheduleDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final void finalize() {
    statement.release();
  }

  @Override
  public final Object call() {
    final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
    try {
      // Indexes are looked up once before the loop, and getColumnIndexOrThrow fails at once if any
      // of these five names is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "room_number");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      // The list is presized to the row count, so for example 3 rows give capacity 3.
      final List<LaundrySchedule> _result = new ArrayList<LaundrySchedule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LaundrySchedule _item;
        _item = new LaundrySchedule();
        // id and lastUpdated are read with no isNull check, while the three text columns keep NULL
        // as null.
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
}
