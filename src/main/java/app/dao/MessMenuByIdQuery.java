/*
 * Runs a prepared Room query and maps the first row of its cursor to a MessMenu, for callers that
 * expect exactly one menu. call() resolves every column index by name and copies each nullable
 * text column with an isNull check. It closes the cursor in finally. The query object is held for
 * the callable's lifetime and released only from finalize(), so call() may run more than once on
 * it.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.MessMenu;

import java.util.concurrent.Callable;

public final class MessMenuByIdQuery implements Callable {
  public final MessMenuDaoImpl dao;

  public final RoomSQLiteQuery query;

  public MessMenuByIdQuery(MessMenuDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public Object call() {
    final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
    try {
      // getColumnIndexOrThrow fails at once if the result lacks a column, so the query must select
      // all eight columns by these names.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessType = CursorUtil.getColumnIndexOrThrow(_cursor, "mess_type");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfBreakfast = CursorUtil.getColumnIndexOrThrow(_cursor, "breakfast");
      final int _cursorIndexOfLunch = CursorUtil.getColumnIndexOrThrow(_cursor, "lunch");
      final int _cursorIndexOfSnacks = CursorUtil.getColumnIndexOrThrow(_cursor, "snacks");
      final int _cursorIndexOfDinner = CursorUtil.getColumnIndexOrThrow(_cursor, "dinner");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final MessMenu _result;
      // Only the first row is read; any later rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new MessMenu();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMessType)) {
          _result.messType = null;
        } else {
          _result.messType = _cursor.getString(_cursorIndexOfMessType);
        }
        if (_cursor.isNull(_cursorIndexOfDay)) {
          _result.day = null;
        } else {
          _result.day = _cursor.getString(_cursorIndexOfDay);
        }
        if (_cursor.isNull(_cursorIndexOfBreakfast)) {
          _result.breakfast = null;
        } else {
          _result.breakfast = _cursor.getString(_cursorIndexOfBreakfast);
        }
        if (_cursor.isNull(_cursorIndexOfLunch)) {
          _result.lunch = null;
        } else {
          _result.lunch = _cursor.getString(_cursorIndexOfLunch);
        }
        if (_cursor.isNull(_cursorIndexOfSnacks)) {
          _result.snacks = null;
        } else {
          _result.snacks = _cursor.getString(_cursorIndexOfSnacks);
        }
        if (_cursor.isNull(_cursorIndexOfDinner)) {
          _result.dinner = null;
        } else {
          _result.dinner = _cursor.getString(_cursorIndexOfDinner);
        }
        // last_updated has no isNull check and is read straight into the primitive long field.
        _result.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
      } else {
        _result = null;
      }
      // Callers never get null: an empty result raises EmptyResultSetException carrying the query text.
      if (_result == null) {
        throw new EmptyResultSetException("Query returned empty result set: ".concat(query.getSql()));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * release() hands the RoomSQLiteQuery back to Room's pool, and running it in finalize() ties
   * that to garbage collection of this callable.
   */
  @Override
  public void finalize() {
    query.release();
  }
}
