/*
 * Maps every row of the cursor built from the DAO's __db and the held statement into a
 * Course.AllData and returns them as a list. Columns are read by position, 0 through 8. The query
 * behind _statement must therefore yield course id, title, type, faculty, slot, venue, attended,
 * total and percentage in exactly that order, or values land in the wrong fields.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CourseAttendanceListQuery implements Callable {
  public final CoursesDaoImpl dao;

  public final i1.l _statement;

  public CourseAttendanceListQuery(CoursesDaoImpl dao, i1.l _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  /**
   * Ties the _statement.j() call to garbage collection of this object, not to call(), which never
   * invokes it.
   */
  @Override
  public void finalize() {
    _statement.j();
  }

  @Override
  public Object call() {
    // The finally block closes this cursor whether mapping finishes or throws.
    final Cursor _cursor = l1.b_2.b(dao.__db, _statement);
    try {
      // The list is presized from the row count, and zero rows return an empty list, not null.
      final List<Course.AllData> _result = new ArrayList<Course.AllData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Course.AllData _item;
        _item = new Course.AllData();
        // Each column is tested for SQL NULL first, so a missing value stays null in the boxed
        // field instead of going through getInt or getString.
        if (_cursor.isNull(0)) {
          _item.courseId = null;
        } else {
          _item.courseId = _cursor.getInt(0);
        }
        if (_cursor.isNull(1)) {
          _item.courseTitle = null;
        } else {
          _item.courseTitle = _cursor.getString(1);
        }
        if (_cursor.isNull(2)) {
          _item.courseType = null;
        } else {
          _item.courseType = _cursor.getString(2);
        }
        if (_cursor.isNull(3)) {
          _item.faculty = null;
        } else {
          _item.faculty = _cursor.getString(3);
        }
        if (_cursor.isNull(4)) {
          _item.slot = null;
        } else {
          _item.slot = _cursor.getString(4);
        }
        if (_cursor.isNull(5)) {
          _item.venue = null;
        } else {
          _item.venue = _cursor.getString(5);
        }
        if (_cursor.isNull(6)) {
          _item.attendanceAttended = null;
        } else {
          _item.attendanceAttended = _cursor.getInt(6);
        }
        if (_cursor.isNull(7)) {
          _item.attendanceTotal = null;
        } else {
          _item.attendanceTotal = _cursor.getInt(7);
        }
        if (_cursor.isNull(8)) {
          _item.attendancePercentage = null;
        } else {
          _item.attendancePercentage = _cursor.getInt(8);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
