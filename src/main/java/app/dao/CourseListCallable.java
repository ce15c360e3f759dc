/*
 * Reads every row of SELECT * FROM courses into Course objects. Column positions are resolved by
 * name once, before the loop, and then each row is copied field by field. Text columns and credits
 * keep NULL as null, while id is read as a primitive int. The cursor is closed in finally, and a
 * table with no rows gives an empty list.
 */
package app.dao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.mitavan.studentcc.models.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CourseListCallable implements Callable<List<Course>> {
    public final CoursesDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public CourseListCallable(CoursesDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public List<Course> call() {
        Cursor _cursor = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            // Lookups use the snake_case column names such as vtop_class_id, semester_id and
            // course_system, the same names CourseInsertAdapter writes. The Course fields use
            // camelCase. A renamed column must change in both places.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfCredits = CursorUtil.getColumnIndexOrThrow(_cursor, "credits");
            int _cursorIndexOfVtopClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "vtop_class_id");
            int _cursorIndexOfSemesterId = CursorUtil.getColumnIndexOrThrow(_cursor, "semester_id");
            int _cursorIndexOfCourseSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "course_system");
            int _cursorIndexOfVenue = CursorUtil.getColumnIndexOrThrow(_cursor, "venue");
            int _cursorIndexOfFaculty = CursorUtil.getColumnIndexOrThrow(_cursor, "faculty");
            // The capacity matches the row count, so the list never grows while rows are added.
            ArrayList arrayList = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Course _item = new Course();
                // id has no NULL check and goes straight into an int. Every other column below is
                // checked first.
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
                    _item.credits = Double.valueOf(_cursor.getDouble(_cursorIndexOfCredits));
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
