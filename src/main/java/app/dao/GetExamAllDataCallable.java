/*
 * Converts the rows of the joined query in getExamsByTitle into Exam.AllData objects. Unlike the
 * SELECT * readers, it reads columns by fixed position, so it depends on that query's select list
 * and order. Every field gets a NULL check, and the cursor is closed in finally.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Exam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GetExamAllDataCallable implements Callable<List<Exam.AllData>> {
  public final ExamDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public GetExamAllDataCallable(ExamDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final List<Exam.AllData> call() {
    final Cursor cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      // The indexes 0 to 7 match the select list: courseCode, slot, courseTitle, startTime,
      // endTime, venue, seatLocation, seatNumber. Reordering or inserting a column in that query
      // would silently put values in the wrong fields.
      final int _cursorIndexOfCourseCode = 0;
      final int _cursorIndexOfSlot = 1;
      final int _cursorIndexOfCourseTitle = 2;
      final int _cursorIndexOfStartTime = 3;
      final int _cursorIndexOfEndTime = 4;
      final int _cursorIndexOfVenue = 5;
      final int _cursorIndexOfSeatLocation = 6;
      final int _cursorIndexOfSeatNumber = 7;
      final List<Exam.AllData> _result = new ArrayList<Exam.AllData>(cursor.getCount());
      while(cursor.moveToNext()) {
        final Exam.AllData _item;
        _item = new Exam.AllData();
        // The LEFT JOINs can leave the course and slot columns NULL. For example, an exam with no
        // course gets null courseCode, slot and courseTitle but keeps its own times and venue.
        if (cursor.isNull(_cursorIndexOfCourseCode)) {
          _item.courseCode = null;
        } else {
          _item.courseCode = cursor.getString(_cursorIndexOfCourseCode);
        }
        if (cursor.isNull(_cursorIndexOfSlot)) {
          _item.slot = null;
        } else {
          _item.slot = cursor.getString(_cursorIndexOfSlot);
        }
        if (cursor.isNull(_cursorIndexOfCourseTitle)) {
          _item.courseTitle = null;
        } else {
          _item.courseTitle = cursor.getString(_cursorIndexOfCourseTitle);
        }
        if (cursor.isNull(_cursorIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          _item.startTime = cursor.getLong(_cursorIndexOfStartTime);
        }
        if (cursor.isNull(_cursorIndexOfEndTime)) {
          _item.endTime = null;
        } else {
          _item.endTime = cursor.getLong(_cursorIndexOfEndTime);
        }
        if (cursor.isNull(_cursorIndexOfVenue)) {
          _item.venue = null;
        } else {
          _item.venue = cursor.getString(_cursorIndexOfVenue);
        }
        if (cursor.isNull(_cursorIndexOfSeatLocation)) {
          _item.seatLocation = null;
        } else {
          _item.seatLocation = cursor.getString(_cursorIndexOfSeatLocation);
        }
        if (cursor.isNull(_cursorIndexOfSeatNumber)) {
          _item.seatNumber = null;
        } else {
          // seatNumber is read as an int, so a stored value outside the int range would not
          // survive.
          _item.seatNumber = cursor.getInt(_cursorIndexOfSeatNumber);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public final void finalize() {
    // Returns the bound title query to Room's pool only once this callable is collected.
    statement.release();
  }
}
