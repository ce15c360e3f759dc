package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.MessMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the prepared query and maps every row to a MessMenu; an empty result gives an empty list,
 * never null.
 */
public final class MessMenuListQuery implements Callable {
  public final MessMenuDaoImpl dao;

  public final k0.o_2 query;

  public MessMenuListQuery(MessMenuDaoImpl dao, k0.o_2 query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public Object call() {
    final Cursor _cursor = n0.b_2.b(dao.database, query);
    try {
      // Column indexes are looked up by name once, before the loop, and reused for every row.
      final int _cursorIndexOfId = n0.a_2.a("id", _cursor);
      final int _cursorIndexOfMessType = n0.a_2.a("mess_type", _cursor);
      final int _cursorIndexOfDay = n0.a_2.a("day", _cursor);
      final int _cursorIndexOfBreakfast = n0.a_2.a("breakfast", _cursor);
      final int _cursorIndexOfLunch = n0.a_2.a("lunch", _cursor);
      final int _cursorIndexOfSnacks = n0.a_2.a("snacks", _cursor);
      final int _cursorIndexOfDinner = n0.a_2.a("dinner", _cursor);
      final int _cursorIndexOfLastUpdated = n0.a_2.a("last_updated", _cursor);
      // Capacity is taken from the row count, so the list does not regrow while filling.
      final List<MessMenu> _result = new ArrayList<MessMenu>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessMenu _item;
        _item = new MessMenu();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // Text columns that hold NULL are copied as null; id and last_updated are read without a
        // null check.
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
      // Closed in finally, so a failure while mapping a row does not leave the cursor open.
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    query.n();
  }
}
