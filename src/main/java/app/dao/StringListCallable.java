/*
 * Runs a prepared query against the exam DAO's database and collects the first column of every row
 * into a list of Strings, keeping NULL values as null entries. An empty result returns an empty
 * list.
 */
package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class StringListCallable implements Callable {

  public final ExamDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public StringListCallable(ExamDaoImpl dao, RoomSQLiteQuery statement) {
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
      // For example, three rows of which one is NULL give a three-element list with null in that
      // place.
      List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Other columns are ignored, so only the first selected column matters.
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
}
