package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

import k0.o_2;
import m0.a_2;
import n0.b_2;

/**
 * Reads column 0 of the first row as a Boolean: 0 gives false, any other number (e.g. 5) gives
 * true.
 */
public final class FirstBooleanCallable implements Callable {

  public final ExamDaoImpl dao;

  public final o_2 statement;

  public FirstBooleanCallable(ExamDaoImpl dao, o_2 statement) {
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
      Boolean _result = null;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp == null ? null : _tmp != 0;
      }
      // No row and a NULL value both end here, so call() never returns null.
      if ( _result == null) {
        throw new a_2("Query returned empty result set: " + statement.e());
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
