/*
 * Reads the first row of the cursor from the DAO's __db and the held statement into one
 * Course.AllData, or throws when no row exists. Columns are positional, 0 through 9. Unlike the
 * attendance list reader, this one has courseCode at index 2, which shifts type, faculty, slot,
 * venue and the three attendance counts up by one.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Course;

import java.util.concurrent.Callable;

public final class CourseDetailQuery implements Callable {
  public final CoursesDaoImpl dao;

  public final i1.l _statement;

  public CourseDetailQuery(CoursesDaoImpl dao, i1.l _statement) {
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
      final Course.AllData _result;
      // Only the first row is read, and any further rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new Course.AllData();
        if (_cursor.isNull(0)) {
          _result.courseId = null;
        } else {
          _result.courseId = _cursor.getInt(0);
        }
        if (_cursor.isNull(1)) {
          _result.courseTitle = null;
        } else {
          _result.courseTitle = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _result.courseCode = null;
        } else {
          _result.courseCode = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _result.courseType = null;
        } else {
          _result.courseType = _cursor.getString(3);
        }
        if (_cursor.isNull(4)) {
          _result.faculty = null;
        } else {
          _result.faculty = _cursor.getString(4);
        }
        if (_cursor.isNull(5)) {
          _result.slot = null;
        } else {
          _result.slot = _cursor.getString(5);
        }
        if (_cursor.isNull(6)) {
          _result.venue = null;
        } else {
          _result.venue = _cursor.getString(6);
        }
        if (_cursor.isNull(7)) {
          _result.attendanceAttended = null;
        } else {
          _result.attendanceAttended = _cursor.getInt(7);
        }
        if (_cursor.isNull(8)) {
          _result.attendanceTotal = null;
        } else {
          _result.attendanceTotal = _cursor.getInt(8);
        }
        if (_cursor.isNull(9)) {
          _result.attendancePercentage = null;
        } else {
          _result.attendancePercentage = _cursor.getInt(9);
        }
      } else {
        _result = null;
      }
      // With zero rows, moveToFirst() is false, _result stays null, and k1.a_2 is thrown with the
      // text from _statement.e() appended, so callers never receive null.
      if (_result == null) {
        throw new k1.a_2("Query returned empty result set: ".concat(_statement.e()));
      }
      return _result;
    } finally {
      // The cursor is closed even when the empty-result throw above fires.
      _cursor.close();
    }
  }
}
