package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Spotlight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import k0.o_2;
import n0.b_2;

/**
 * Maps every row by position, so indices 0 to 4 must follow the SELECT order id, announcement,
 * category, link, is_read.
 */
public final class SpotlightListCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public final o_2 statement;

  public SpotlightListCallable(SpotlightDaoImpl dao, o_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final void finalize() {
    statement.n();
  }

  @Override
  public final Object call() {
    Cursor _cursor = b_2.b(dao.__db, statement);
    try {
      List<Spotlight> _result = new ArrayList<Spotlight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Spotlight _item;
        _item = new Spotlight();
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
        final Integer _tmp;
        if (_cursor.isNull(4)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(4);
        }
        // NULL gives null, 0 gives false, anything else (e.g. 1 or 2) gives true.
        _item.isRead = _tmp == null ? null : _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
