package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Spotlight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import k0.o_2;
import n0.b_2;

/**
 * Builds one Spotlight per row holding only id (column 0) and signature (column 1). The indices
 * must follow the SELECT order.
 */
public final class SpotlightSignatureListCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public final o_2 statement;

  public SpotlightSignatureListCallable(SpotlightDaoImpl dao, o_2 statement) {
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
          _item.signature = null;
        } else {
          // A NULL signature stays null instead of becoming 0.
          _item.signature = _cursor.getInt(1);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
