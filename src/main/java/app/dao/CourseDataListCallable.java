/*
 * Maps every row of the getCourseDataByCode query to a Course.AllData, reading columns by fixed
 * position. An empty result gives an empty list, not an exception, and the cursor is closed in
 * finally.
 */
package app.dao;

import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.mitavan.studentcc.models.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CourseDataListCallable implements Callable<List<Course.AllData>> {
    public final CoursesDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public CourseDataListCallable(CoursesDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public List<Course.AllData> call() {
        Cursor _cursor = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            ArrayList arrayList = new ArrayList(_cursor.getCount());
            // There is one item per row. Because the query LEFT JOINs slots and attendance, a
            // course with two slots yields two items, and a course with no slot yields one item
            // whose slot is null.
            while (_cursor.moveToNext()) {
                Course.AllData _item = new Course.AllData();
                Integer num = null;
                // Positions follow that SELECT: 0 courseId, 1 courseTitle, 2 courseType, 3
                // faculty, 4 slot, 5 venue, and 6 to 8 for attendance. The query selects no code
                // column, so courseCode is never set here, unlike in SlotCourseDataCallable.
                if (_cursor.isNull(0)) {
                    _item.courseId = null;
                } else {
                    _item.courseId = Integer.valueOf(_cursor.getInt(0));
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
                // NULL attendance values, from a missing attendance row in the LEFT JOIN, stay
                // null rather than becoming 0.
                if (_cursor.isNull(6)) {
                    _item.attendanceAttended = null;
                } else {
                    _item.attendanceAttended = Integer.valueOf(_cursor.getInt(6));
                }
                if (_cursor.isNull(7)) {
                    _item.attendanceTotal = null;
                } else {
                    _item.attendanceTotal = Integer.valueOf(_cursor.getInt(7));
                }
                if (!_cursor.isNull(8)) {
                    num = Integer.valueOf(_cursor.getInt(8));
                }
                _item.attendancePercentage = num;
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            _cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    public void finalize() {
        this.statement.release();
    }
}
