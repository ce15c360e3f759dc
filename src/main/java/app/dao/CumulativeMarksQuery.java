/*
 * Callable that runs query on the dao's database through l1.b_2.b and maps every cursor row to a
 * CumulativeMark, returning the list in cursor order. The positions of the eleven named columns
 * are resolved once, before the loop, and reused for each row. The cursor is closed in finally, so
 * it is released whether mapping finishes or throws.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.CumulativeMark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CumulativeMarksQuery implements Callable {
  public final i1.l query;

  public final MarksDaoImpl dao;

  public CumulativeMarksQuery(MarksDaoImpl dao, i1.l query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object call() {
    final Cursor _cursor = l1.b_2.b(this.dao.database, this.query);
    try {
      // Each l1.a_2.a result is used as the Cursor column index for that name in every row below.
      final int _cursorIndexOfId = l1.a_2.a("id", _cursor);
      final int _cursorIndexOfCourseCode = l1.a_2.a("course_code", _cursor);
      final int _cursorIndexOfTheoryTotal = l1.a_2.a("theory_total", _cursor);
      final int _cursorIndexOfTheoryMax = l1.a_2.a("theory_max", _cursor);
      final int _cursorIndexOfLabTotal = l1.a_2.a("lab_total", _cursor);
      final int _cursorIndexOfLabMax = l1.a_2.a("lab_max", _cursor);
      final int _cursorIndexOfProjectTotal = l1.a_2.a("project_total", _cursor);
      final int _cursorIndexOfProjectMax = l1.a_2.a("project_max", _cursor);
      final int _cursorIndexOfGrandTotal = l1.a_2.a("grand_total", _cursor);
      final int _cursorIndexOfGrandMax = l1.a_2.a("grand_max", _cursor);
      final int _cursorIndexOfGrade = l1.a_2.a("grade", _cursor);
      // The list is presized to the row count from getCount, so an empty result gives an empty
      // list, not null.
      final List<CumulativeMark> _result = new ArrayList<CumulativeMark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CumulativeMark _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // id is read without a null check and goes to the constructor, and the other ten fields
        // are set on the new object afterwards.
        _item = new CumulativeMark(_tmpId);
        if (_cursor.isNull(_cursorIndexOfCourseCode)) {
          _item.courseCode = null;
        } else {
          _item.courseCode = _cursor.getString(_cursorIndexOfCourseCode);
        }
        // isNull is tested first so that a SQL NULL leaves the field null. For example,
        // theory_total NULL with theory_max 100 yields theoryTotal null and theoryMax 100.0, which
        // keeps a missing mark apart from a real 0.0 that getDouble would otherwise return.
        if (_cursor.isNull(_cursorIndexOfTheoryTotal)) {
          _item.theoryTotal = null;
        } else {
          _item.theoryTotal = _cursor.getDouble(_cursorIndexOfTheoryTotal);
        }
        if (_cursor.isNull(_cursorIndexOfTheoryMax)) {
          _item.theoryMax = null;
        } else {
          _item.theoryMax = _cursor.getDouble(_cursorIndexOfTheoryMax);
        }
        if (_cursor.isNull(_cursorIndexOfLabTotal)) {
          _item.labTotal = null;
        } else {
          _item.labTotal = _cursor.getDouble(_cursorIndexOfLabTotal);
        }
        if (_cursor.isNull(_cursorIndexOfLabMax)) {
          _item.labMax = null;
        } else {
          _item.labMax = _cursor.getDouble(_cursorIndexOfLabMax);
        }
        if (_cursor.isNull(_cursorIndexOfProjectTotal)) {
          _item.projectTotal = null;
        } else {
          _item.projectTotal = _cursor.getDouble(_cursorIndexOfProjectTotal);
        }
        if (_cursor.isNull(_cursorIndexOfProjectMax)) {
          _item.projectMax = null;
        } else {
          _item.projectMax = _cursor.getDouble(_cursorIndexOfProjectMax);
        }
        if (_cursor.isNull(_cursorIndexOfGrandTotal)) {
          _item.grandTotal = null;
        } else {
          _item.grandTotal = _cursor.getDouble(_cursorIndexOfGrandTotal);
        }
        if (_cursor.isNull(_cursorIndexOfGrandMax)) {
          _item.grandMax = null;
        } else {
          _item.grandMax = _cursor.getDouble(_cursorIndexOfGrandMax);
        }
        if (_cursor.isNull(_cursorIndexOfGrade)) {
          _item.grade = null;
        } else {
          _item.grade = _cursor.getString(_cursorIndexOfGrade);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public final void finalize() {
    query.j();
  }
}
