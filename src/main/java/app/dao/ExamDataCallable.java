/*
 * Runs a prepared query and maps its first row onto an Exam.AllData, reading columns by position
 * as course code, course title, start time and end time. Any further rows are ignored, and an
 * empty result raises EmptyResultSetException with the SQL in its message. The cursor is closed in
 * every case, and the bound query goes back to Room only when this object is finalized.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Exam;

import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.DBUtil;

public final class ExamDataCallable implements Callable {

  public final ExamDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public ExamDataCallable(ExamDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final void finalize() {
    // The query is released only at finalization, not at the end of call(), so it stays bound for
    // the life of this callable.
    statement.release();
  }

  @Override
  public final Object call() {
    Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      Exam.AllData _result = null;
      // Only the first row is read, and columns are taken by index 0 to 3, so the query's select
      // list must keep that order.
      if (_cursor.moveToFirst()) {
        _result = new Exam.AllData();
        if (_cursor.isNull(0)) {
          _result.courseCode = null;
        } else {
          _result.courseCode = _cursor.getString(0);
        }

        if (_cursor.isNull(1)) {
          _result.courseTitle = null;
        } else {
          _result.courseTitle = _cursor.getString(1);
        }

        // isNull is checked first so that a NULL timestamp gives a null field rather than a
        // number.
        if (_cursor.isNull(2)) {
          _result.startTime = null;
        } else {
          _result.startTime = _cursor.getLong(2);
        }

        if (_cursor.isNull(3)) {
          _result.endTime = null;
        } else {
          _result.endTime = _cursor.getLong(3);
        }

      }
      // A null result here can only mean that the cursor had no row, because a found row always
      // creates an object.
      if ( _result  == null) {
        throw new EmptyResultSetException("Query returned empty result set: " + statement.getSql());
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
