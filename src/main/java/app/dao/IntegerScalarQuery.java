/*
 * Reads one integer from column 0 of the first row produced for the DAO's __db and the held
 * statement. If there is no row, or that value is SQL NULL, _result ends up null and k1.a_2 is
 * thrown. So the Integer returned is never null.
 */
package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

public final class IntegerScalarQuery implements Callable {
  public final CoursesDaoImpl dao;

  public final i1.l _statement;

  public IntegerScalarQuery(CoursesDaoImpl dao, i1.l _statement) {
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
      final Integer _result;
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
      // Two cases reach this throw. One is an empty cursor. The other is a first row whose column
      // 0 is NULL, where _tmp is null, so _result is null too.
      if (_result == null) {
        throw new k1.a_2("Query returned empty result set: ".concat(_statement.e()));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
