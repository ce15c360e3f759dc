/*
 * Runs a prepared query and maps each row into a Spotlight, reading columns by position as id,
 * announcement, category, link and is_read. An empty result gives an empty list. The cursor is
 * closed in a finally block, and the query is released back to Room only when this object is
 * finalized.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Spotlight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class SpotlightListCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public SpotlightListCallable(SpotlightDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final void finalize() {
    statement.release();
  }

  @Override
  public final Object call() {
    Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      List<Spotlight> _result = new ArrayList<Spotlight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Spotlight _item;
        _item = new Spotlight();
        // Positions 0 to 4 must match the query's select order, and signature is not read here.
        _item.id = _cursor.getInt(0);
        if (_cursor.isNull(1)) {
          _item.announcement = null;
        } else {
          _item.announcement = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item.category = null;
        } else {
          _item.category = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _item.link = null;
        } else {
          _item.link = _cursor.getString(3);
        }
        // is_read goes through a nullable Integer so that NULL is kept apart from 0.
        final Integer _tmp;
        if (_cursor.isNull(4)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(4);
        }
        // Any nonzero integer becomes true, so for example 1 gives true, 0 gives false and NULL
        // gives null.
        _item.isRead = _tmp == null ? null : _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
