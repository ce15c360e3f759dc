/*
 * Builds a list of Course objects from the cursor produced for the DAO's __db and the held
 * statement. The cursor gets one index from l1.a_2.a for each column name. Those ten indices are
 * computed once before the row loop and reused for every row, so fields follow column names rather
 * than a fixed select order.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CourseListQuery implements Callable {
  public final CoursesDaoImpl dao;

  public final i1.l _statement;

  public CourseListQuery(CoursesDaoImpl dao, i1.l _statement) {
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
      // These lookups run once per call. The loop then only reads values.
      final int _cursorIndexOfId = l1.a_2.a("id", _cursor);
      final int _cursorIndexOfCode = l1.a_2.a("code", _cursor);
      final int _cursorIndexOfTitle = l1.a_2.a("title", _cursor);
      final int _cursorIndexOfType = l1.a_2.a("type", _cursor);
      final int _cursorIndexOfCredits = l1.a_2.a("credits", _cursor);
      final int _cursorIndexOfVtopClassId = l1.a_2.a("vtop_class_id", _cursor);
      final int _cursorIndexOfSemesterId = l1.a_2.a("semester_id", _cursor);
      final int _cursorIndexOfCourseSystem = l1.a_2.a("course_system", _cursor);
      final int _cursorIndexOfVenue = l1.a_2.a("venue", _cursor);
      final int _cursorIndexOfFaculty = l1.a_2.a("faculty", _cursor);
      // Presized from getCount(). A query with no rows returns an empty list.
      final List<Course> _result = new ArrayList<Course>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Course _item;
        _item = new Course();
        // id goes straight into a primitive int with no NULL test. Every other field is checked
        // with isNull first and left null when the column is NULL.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfCredits)) {
          _item.credits = null;
        } else {
          // credits is the only fractional field and is read with getDouble. For example, a stored
          // 3.5 stays 3.5, where an integer read would drop the fraction.
          _item.credits = _cursor.getDouble(_cursorIndexOfCredits);
        }
        if (_cursor.isNull(_cursorIndexOfVtopClassId)) {
          _item.vtopClassId = null;
        } else {
          _item.vtopClassId = _cursor.getString(_cursorIndexOfVtopClassId);
        }
        if (_cursor.isNull(_cursorIndexOfSemesterId)) {
          _item.semesterId = null;
        } else {
          _item.semesterId = _cursor.getString(_cursorIndexOfSemesterId);
        }
        if (_cursor.isNull(_cursorIndexOfCourseSystem)) {
          _item.courseSystem = null;
        } else {
          _item.courseSystem = _cursor.getString(_cursorIndexOfCourseSystem);
        }
        if (_cursor.isNull(_cursorIndexOfVenue)) {
          _item.venue = null;
        } else {
          _item.venue = _cursor.getString(_cursorIndexOfVenue);
        }
        if (_cursor.isNull(_cursorIndexOfFaculty)) {
          _item.faculty = null;
        } else {
          _item.faculty = _cursor.getString(_cursorIndexOfFaculty);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block closes the cursor on every exit, including exceptions thrown during
      // mapping.
      _cursor.close();
    }
  }
}
