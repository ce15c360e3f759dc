/*
 * Turns the first row of the getCourseDataBySlot query into one Course.AllData, reading columns by
 * position in the order the SELECT lists them. An empty result throws EmptyResultSetException instead of returning
 * null, and the cursor is closed on every path.
 */
package app.dao;

import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.mitavan.studentcc.models.Course;

import java.util.concurrent.Callable;

public final class SlotCourseDataCallable implements Callable<Course.AllData> {
    public final CoursesDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public SlotCourseDataCallable(CoursesDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public Course.AllData call() {
        Course.AllData allData;
        RoomDatabase _db = this.dao.database;
        RoomSQLiteQuery _statement = this.statement;
        Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            // Only the first row is read. If the LEFT JOIN to attendance yields several rows for
            // the course, the rest are ignored.
            if (_cursor.moveToFirst()) {
                allData = new Course.AllData();
                // num starts as null, so attendancePercentage stays null when column 9 is NULL.
                // This is the same null-or-boxed pattern, written without an else.
                Integer num = null;
                // Positions follow the SELECT: 0 courseId, 1 courseTitle, 2 courseCode, 3
                // courseType, 4 faculty, 5 slot, 6 venue, and 7 to 9 for attendance. Reordering
                // the SELECT without changing these indexes puts values into the wrong fields.
                if (_cursor.isNull(0)) {
                    allData.courseId = null;
                } else {
                    allData.courseId = Integer.valueOf(_cursor.getInt(0));
                }
                if (_cursor.isNull(1)) {
                    allData.courseTitle = null;
                } else {
                    allData.courseTitle = _cursor.getString(1);
                }
                if (_cursor.isNull(2)) {
                    allData.courseCode = null;
                } else {
                    allData.courseCode = _cursor.getString(2);
                }
                if (_cursor.isNull(3)) {
                    allData.courseType = null;
                } else {
                    allData.courseType = _cursor.getString(3);
                }
                if (_cursor.isNull(4)) {
                    allData.faculty = null;
                } else {
                    allData.faculty = _cursor.getString(4);
                }
                if (_cursor.isNull(5)) {
                    allData.slot = null;
                } else {
                    allData.slot = _cursor.getString(5);
                }
                if (_cursor.isNull(6)) {
                    allData.venue = null;
                } else {
                    allData.venue = _cursor.getString(6);
                }
                // The attendance columns come from a LEFT JOIN, so a course with no attendance row
                // yields NULL here and the fields stay null rather than 0.
                if (_cursor.isNull(7)) {
                    allData.attendanceAttended = null;
                } else {
                    allData.attendanceAttended = Integer.valueOf(_cursor.getInt(7));
                }
                if (_cursor.isNull(8)) {
                    allData.attendanceTotal = null;
                } else {
                    allData.attendanceTotal = Integer.valueOf(_cursor.getInt(8));
                }
                if (!_cursor.isNull(9)) {
                    num = Integer.valueOf(_cursor.getInt(9));
                }
                allData.attendancePercentage = num;
            } else {
                allData = null;
            }
            // allData is null only when the cursor had no rows. That case reaches the throw, whose
            // message has _statement.getSql() appended.
            if (allData != null) {
                return allData;
            }
            throw new EmptyResultSetException("Query returned empty result set: ".concat(_statement.getSql()));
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
