/*
 * Runs a prepared query against the spotlight DAO's database and returns the first column of the
 * first row as an Integer. An empty result and a NULL in that column both leave the result null
 * and raise EmptyResultSetException. A stored value of 0 is returned normally and is not treated
 * as empty.
 */
package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.DBUtil;

public final class IntegerQueryCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public IntegerQueryCallable(SpotlightDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final void finalize() {
    // The query is returned to Room only when the garbage collector finalizes this object, not
    // after call().
    statement.release();
  }

  @Override
  public final Object call() {
    Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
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
      if ( _result == null) {
        throw new EmptyResultSetException("Query returned empty result set: " + statement.getSql());
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
