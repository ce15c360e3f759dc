/*
 * Reads timetable rows from a prepared statement into Timetable.AllData objects. call() gets a
 * Cursor from l1.b_2.b using the owner's database and this statement, and copies each row into a
 * new item. It closes the cursor in a finally block even if reading fails. The statement stays
 * with this object and is passed to j() only in finalize, not after each call.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TimetableQueryCall implements Callable<List<Timetable.AllData>> {
    public final TimetableDaoImpl owner;
    public final i1.l statement;

    public TimetableQueryCall(TimetableDaoImpl _owner, i1.l _statement) {
        this.owner = _owner;
        this.statement = _statement;
    }

    // Releases the query once this callable is collected.
    @Override
    public final void finalize() {
        this.statement.j();
    }

    @Override
    public List<Timetable.AllData> call() {
        Cursor _cursor = l1.b_2.b(this.owner.database, this.statement);
        try {
            // Columns are read by fixed positions 0 to 7, not looked up by name. The query's
            // SELECT must therefore list slot id, course type, start time, end time, course code,
            // course title, venue and attendance percentage in exactly this order; reordering or
            // inserting a column shifts every field.
            int _cursorIndexOfSlotId = 0;
            int _cursorIndexOfCourseType = 1;
            int _cursorIndexOfStartTime = 2;
            int _cursorIndexOfEndTime = 3;
            int _cursorIndexOfCourseCode = 4;
            int _cursorIndexOfCourseTitle = 5;
            int _cursorIndexOfVenue = 6;
            int _cursorIndexOfAttendancePercentage = 7;
            // The list is sized from getCount(), and a query with no rows yields an empty list,
            // never null.
            List<Timetable.AllData> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Timetable.AllData _item = new Timetable.AllData();
                // Unlike the other seven columns, slot id has no isNull check and is read straight
                // into an int.
                _item.slotId = _cursor.getInt(_cursorIndexOfSlotId);
                // Each nullable column is tested with isNull first, so an SQL NULL stays null in
                // the item rather than taking whatever value the getter returns.
                if (_cursor.isNull(_cursorIndexOfCourseType)) {
                    _item.courseType = null;
                } else {
                    _item.courseType = _cursor.getString(_cursorIndexOfCourseType);
                }
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _item.startTime = null;
                } else {
                    _item.startTime = _cursor.getString(_cursorIndexOfStartTime);
                }
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _item.endTime = null;
                } else {
                    _item.endTime = _cursor.getString(_cursorIndexOfEndTime);
                }
                if (_cursor.isNull(_cursorIndexOfCourseCode)) {
                    _item.courseCode = null;
                } else {
                    _item.courseCode = _cursor.getString(_cursorIndexOfCourseCode);
                }
                if (_cursor.isNull(_cursorIndexOfCourseTitle)) {
                    _item.courseTitle = null;
                } else {
                    _item.courseTitle = _cursor.getString(_cursorIndexOfCourseTitle);
                }
                if (_cursor.isNull(_cursorIndexOfVenue)) {
                    _item.venue = null;
                } else {
                    _item.venue = _cursor.getString(_cursorIndexOfVenue);
                }
                if (_cursor.isNull(_cursorIndexOfAttendancePercentage)) {
                    _item.attendancePercentage = null;
                } else {
                    // This field can be assigned null, so it must be a reference type, and the int
                    // read here is boxed into it.
                    _item.attendancePercentage = _cursor.getInt(_cursorIndexOfAttendancePercentage);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed on both normal return and exceptions, while the statement is
            // left for finalize.
            _cursor.close();
        }
    }
}
