package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

import k0.o_2;
import m0.a_2;
import n0.b_2;

/**
 * Returns column 0 of the first row as an Integer; an empty result or a NULL value throws instead.
 */
public final class IntegerQueryCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public final o_2 statement;

  public IntegerQueryCallable(SpotlightDaoImpl dao, o_2 statement) {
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
      Integer _result = null;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      }
      // COUNT(id) always yields one non-NULL row, so that query returns 0 here, not this
      // exception, when nothing matches.
      if ( _result == null) {
        throw new a_2("Query returned empty result set: " + statement.e());
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
