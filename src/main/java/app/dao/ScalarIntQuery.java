/*
 * Callable that reads one Integer from the first column of the first row of query's result.
 */
package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

public final class ScalarIntQuery implements Callable {
  public final i1.l query;

  public final SpotlightDaoImpl holder;

  public ScalarIntQuery(SpotlightDaoImpl holder, i1.l query) {
    this.holder = holder;
    this.query = query;
  }

  @Override
  public final Object call() {
    final Integer _result;
    final Cursor _cursor = l1.b_2.b(holder.__db, this.query);
    try {
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      // A missing row and a NULL value both reach here as null, so either case throws k1.a_2 with
      // query.e() appended to the message. A returned value is therefore never null.
      if (_result == null) {
        throw new k1.a_2("Query returned empty result set: " + this.query.e());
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
