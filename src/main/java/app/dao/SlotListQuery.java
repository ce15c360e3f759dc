/*
 * Maps each row of the cursor from the DAO's __db and the held statement into a Slot and returns
 * them as a list. The indices for id, slot and course_id are resolved by name once before
 * iterating. id is read unchecked into an int, while slot and courseId stay null when their
 * columns are NULL.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Slot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SlotListQuery implements Callable {
  public final CoursesDaoImpl dao;

  public final i1.l _statement;

  public SlotListQuery(CoursesDaoImpl dao, i1.l _statement) {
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
      final int _cursorIndexOfId = l1.a_2.a("id", _cursor);
      final int _cursorIndexOfSlot = l1.a_2.a("slot", _cursor);
      final int _cursorIndexOfCourseId = l1.a_2.a("course_id", _cursor);
      // Presizing uses getCount(), and no matching rows give an empty list.
      final List<Slot> _result = new ArrayList<Slot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Slot _item;
        _item = new Slot();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSlot)) {
          _item.slot = null;
        } else {
          _item.slot = _cursor.getString(_cursorIndexOfSlot);
        }
        // courseId is a nullable reference, so a slot row with no course keeps null rather than
        // any number.
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _item.courseId = null;
        } else {
          _item.courseId = _cursor.getInt(_cursorIndexOfCourseId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
