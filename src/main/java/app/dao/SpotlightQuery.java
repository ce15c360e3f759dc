/*
 * Callable that maps each row of query's result to a Spotlight and returns them as a list, closing
 * the cursor in finally.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Spotlight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SpotlightQuery implements Callable {
  public final i1.l query;

  public final SpotlightDaoImpl dao;

  public SpotlightQuery(SpotlightDaoImpl dao, i1.l query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object call() {
    final Cursor _cursor = l1.b_2.b(dao.__db, query);
    try {
      final List<Spotlight> _result = new ArrayList<Spotlight>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Spotlight _item;
        _item = new Spotlight();
        // Columns are read by position, so the query must select id first and signature second,
        // and a NULL signature stays null.
        _item.id = _cursor.getInt(0);
        if (_cursor.isNull(1)) {
          _item.signature = null;
        } else {
          _item.signature = _cursor.getInt(1);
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
