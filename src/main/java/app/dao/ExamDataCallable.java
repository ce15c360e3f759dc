package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Exam;

import java.util.concurrent.Callable;

import k0.o_2;
import m0.a_2;
import n0.b_2;

/**
 * Maps the first row to Exam.AllData by position: 0 course code, 1 title, 2 start, 3 end. Any
 * further rows are ignored.
 */
public final class ExamDataCallable implements Callable {

  public final ExamDaoImpl dao;

  public final o_2 statement;

  public ExamDataCallable(ExamDaoImpl dao, o_2 statement) {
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
      Exam.AllData _result = null;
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

        if (_cursor.isNull(2)) {
          _result.startTime = null;
        } else {
          // Start and end are kept boxed, so a NULL column stays null instead of becoming 0.
          _result.startTime = _cursor.getLong(2);
        }

        if (_cursor.isNull(3)) {
          _result.endTime = null;
        } else {
          _result.endTime = _cursor.getLong(3);
        }

      }
      // An empty result set throws instead of returning null.
      if ( _result  == null) {
        throw new a_2("Query returned empty result set: " + statement.e());
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
