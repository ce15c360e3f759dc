/*
 * Collects column 0 of every row from the cursor built from the DAO's __db and the held statement
 * into a List of String.
 */
package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class StringListQuery2 implements Callable {
  public final StaffDaoImpl dao;

  public final i1.l _statement;

  public StringListQuery2(StaffDaoImpl dao, i1.l _statement) {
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
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // A NULL in column 0 becomes a null element rather than being skipped. For example, rows
        // "a", NULL, "b" give a three-element list with null in the middle.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
