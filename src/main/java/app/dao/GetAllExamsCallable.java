/*
 * Turns the rows of the SELECT * over exams into Exam objects. It looks up each column by name,
 * walks the cursor once and closes it whatever happens. The same RoomSQLiteQuery serves every call
 * and goes back to Room's pool only when this callable is finalized.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Exam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GetAllExamsCallable implements Callable<List<Exam>> {
  public final ExamDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public GetAllExamsCallable(ExamDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final List<Exam> call() {
    // Runs the bound query on the DAO's database without copying the cursor and with no
    // cancellation signal.
    final Cursor cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      // Lookup by name makes SELECT * column order irrelevant; a missing column throws before any
      // row is read.
      final int columnIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final int columnIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(cursor, "course_id");
      final int columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
      final int columnIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
      final int columnIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
      final int columnIndexOfVenue = CursorUtil.getColumnIndexOrThrow(cursor, "venue");
      final int columnIndexOfSeatLocation = CursorUtil.getColumnIndexOrThrow(cursor, "seat_location");
      final int columnIndexOfSeatNumber = CursorUtil.getColumnIndexOrThrow(cursor, "seat_number");
      // Sized to the row count, so an empty table yields an empty list rather than null.
      final List<Exam> _result = new ArrayList<Exam>(cursor.getCount());
      while(cursor.moveToNext()) {
        final Exam _item = new Exam();
        // The id is read with no NULL check because the field is primitive.
        _item.id = cursor.getInt(columnIndexOfId);
        // Each nullable column is tested with isNull first, so a NULL stays null instead of
        // becoming 0 or an empty value.
        if (cursor.isNull(columnIndexOfCourseId)) {
          _item.courseId = null;
        } else {
          _item.courseId = cursor.getInt(columnIndexOfCourseId);
        }
        if (cursor.isNull(columnIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = cursor.getString(columnIndexOfTitle);
        }
        if (cursor.isNull(columnIndexOfStartTime)) {
          _item.startTime = null;
        } else {
          _item.startTime = cursor.getLong(columnIndexOfStartTime);
        }
        if (cursor.isNull(columnIndexOfEndTime)) {
          _item.endTime = null;
        } else {
          _item.endTime = cursor.getLong(columnIndexOfEndTime);
        }
        if (cursor.isNull(columnIndexOfVenue)) {
          _item.venue = null;
        } else {
          _item.venue = cursor.getString(columnIndexOfVenue);
        }
        if (cursor.isNull(columnIndexOfSeatLocation)) {
          _item.seatLocation = null;
        } else {
          _item.seatLocation = cursor.getString(columnIndexOfSeatLocation);
        }
        if (cursor.isNull(columnIndexOfSeatNumber)) {
          _item.seatNumber = null;
        } else {
          _item.seatNumber = cursor.getInt(columnIndexOfSeatNumber);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor even when a column lookup or a row mapping throws.
      cursor.close();
    }
  }

  /**
   * Releasing only at finalization keeps the statement usable for each new subscription to the
   * Single.
   */
  @Override
  public final void finalize() {
    statement.release();
  }
}
