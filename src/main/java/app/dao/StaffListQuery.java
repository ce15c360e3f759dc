/*
 * Turns the cursor built from the DAO's __db and the held statement into a list of Staff entries,
 * each holding an id, type, key and value. The four column indices are resolved by name before the
 * loop and reused for each row. id goes into an int without a NULL test. The three text fields are
 * checked and left null when the column is NULL.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Staff;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class StaffListQuery implements Callable {
  public final StaffDaoImpl dao;

  public final i1.l _statement;

  public StaffListQuery(StaffDaoImpl dao, i1.l _statement) {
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
      final int _cursorIndexOfId = l1.a_2.a("id", _cursor);
      final int _cursorIndexOfType = l1.a_2.a("type", _cursor);
      final int _cursorIndexOfKey = l1.a_2.a("key", _cursor);
      final int _cursorIndexOfValue = l1.a_2.a("value", _cursor);
      // The list is presized to the row count. An empty result gives an empty list, not null.
      final List<Staff> _result = new ArrayList<Staff>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Staff _item;
        _item = new Staff();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _item.value = null;
        } else {
          _item.value = _cursor.getString(_cursorIndexOfValue);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed in finally, so a failure during mapping still releases it.
      _cursor.close();
    }
  }
}
