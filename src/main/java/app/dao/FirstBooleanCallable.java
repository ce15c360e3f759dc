/*
 * Runs a prepared query and turns the first column of its first row into a Boolean, where zero is
 * false and any other integer is true. No row, or a NULL in that column, raises
 * EmptyResultSetException, and the cursor is always closed.
 */
package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.DBUtil;

public final class FirstBooleanCallable implements Callable {

  public final ExamDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public FirstBooleanCallable(ExamDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final void finalize() {
    statement.release();
  }

  @Override
  public final Object call() {
    Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      Boolean _result = null;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        // For example, a stored 2 gives true and 0 gives false, while NULL leaves the result null
        // and so leads to the exception below.
        _result = _tmp == null ? null : _tmp != 0;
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
