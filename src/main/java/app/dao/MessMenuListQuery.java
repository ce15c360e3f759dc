/*
 * Runs a prepared Room query and turns every cursor row into a MessMenu, returning them as a list
 * in cursor order. An empty result gives an empty list, not null and not an exception. The cursor
 * is closed in finally, and the query is released only when this callable is finalized.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.MessMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MessMenuListQuery implements Callable {
  public final MessMenuDaoImpl dao;

  public final RoomSQLiteQuery query;

  public MessMenuListQuery(MessMenuDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public Object call() {
    // The false argument asks DBUtil not to copy the cursor into memory, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessType = CursorUtil.getColumnIndexOrThrow(_cursor, "mess_type");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfBreakfast = CursorUtil.getColumnIndexOrThrow(_cursor, "breakfast");
      final int _cursorIndexOfLunch = CursorUtil.getColumnIndexOrThrow(_cursor, "lunch");
      final int _cursorIndexOfSnacks = CursorUtil.getColumnIndexOrThrow(_cursor, "snacks");
      final int _cursorIndexOfDinner = CursorUtil.getColumnIndexOrThrow(_cursor, "dinner");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      // The list is presized to the cursor's row count, so 7 rows give capacity 7 and the adds
      // never grow it.
      final List<MessMenu> _result = new ArrayList<MessMenu>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext() visits rows one to n, and the
      // loop body never runs for zero rows.
      while (_cursor.moveToNext()) {
        final MessMenu _item;
        _item = new MessMenu();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMessType)) {
          _item.messType = null;
        } else {
          _item.messType = _cursor.getString(_cursorIndexOfMessType);
        }
        if (_cursor.isNull(_cursorIndexOfDay)) {
          _item.day = null;
        } else {
          _item.day = _cursor.getString(_cursorIndexOfDay);
        }
        if (_cursor.isNull(_cursorIndexOfBreakfast)) {
          _item.breakfast = null;
        } else {
          _item.breakfast = _cursor.getString(_cursorIndexOfBreakfast);
        }
        if (_cursor.isNull(_cursorIndexOfLunch)) {
          _item.lunch = null;
        } else {
          _item.lunch = _cursor.getString(_cursorIndexOfLunch);
        }
        if (_cursor.isNull(_cursorIndexOfSnacks)) {
          _item.snacks = null;
        } else {
          _item.snacks = _cursor.getString(_cursorIndexOfSnacks);
        }
        if (_cursor.isNull(_cursorIndexOfDinner)) {
          _item.dinner = null;
        } else {
          _item.dinner = _cursor.getString(_cursorIndexOfDinner);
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
  public void finalize() {
    // Returning the query to Room's pool is left to garbage collection of this callable.
    query.release();
  }
}
