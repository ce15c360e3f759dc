package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.LaundrySchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import k0.o_2;
import n0.a_2;
import n0.b_2;

public final class LaundryScheduleListCallableSecond implements Callable {

  public final LaundryScheduleDaoImpl dao;

  public final o_2 statement;

  public LaundryScheduleListCallableSecond(LaundryScheduleDaoImpl dao, o_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final void finalize() {
    statement.n();
  }

  @Override
  public final Object call() {
    final Cursor _cursor = b_2.b(dao.__db, statement);
    try {
      // Indices are obtained once, before the loop, from the column names below, and reused for
      // every row.
      final int _cursorIndexOfId = a_2.a("id", _cursor);
      final int _cursorIndexOfBlock = a_2.a("block", _cursor);
      final int _cursorIndexOfDate = a_2.a("date", _cursor);
      final int _cursorIndexOfRoomNumber = a_2.a("room_number", _cursor);
      final int _cursorIndexOfLastUpdated = a_2.a("last_updated", _cursor);
      final List<LaundrySchedule> _result = new ArrayList<LaundrySchedule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LaundrySchedule _item;
        _item = new LaundrySchedule();
        // id and lastUpdated are read with no NULL check; block, date and roomNumber keep NULL as
        // null.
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
      // A query with no rows gives an empty list.
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
