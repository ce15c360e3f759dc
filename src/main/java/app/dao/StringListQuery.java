/*
 * Callable that collects the first column of every row of query's result into a list of strings,
 * in cursor order.
 */
package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class StringListQuery implements Callable {
  public final i1.l query;

  public final ExamsDaoImpl dao;

  public StringListQuery(ExamsDaoImpl dao, i1.l query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object call() {
    final Cursor _cursor = l1.b_2.b(this.dao.database, this.query);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // A NULL becomes a null element rather than being skipped, so the list size equals the row
        // count. For example, three rows with one NULL give three entries.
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

  @Override
  public final void finalize() {
    query.j();
  }
}
