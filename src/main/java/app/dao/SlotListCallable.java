/*
 * Copies every row of SELECT * FROM slots into Slot objects, looking up column positions by name
 * once before the loop and closing the cursor in finally.
 */
package app.dao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.mitavan.studentcc.models.Slot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SlotListCallable implements Callable<List<Slot>> {
    public final CoursesDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public SlotListCallable(CoursesDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public List<Slot> call() {
        Cursor _cursor = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
            int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
            // No rows means the loop never runs and an empty list is returned.
            ArrayList arrayList = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Slot _item = new Slot();
                // id is read as a plain int. slot and courseId keep NULL as null, and because
                // courseId is a boxed Integer, a slot with no course stays null rather than 0.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfSlot)) {
                    _item.slot = null;
                } else {
                    _item.slot = _cursor.getString(_cursorIndexOfSlot);
                }
                if (_cursor.isNull(_cursorIndexOfCourseId)) {
                    _item.courseId = null;
                } else {
                    _item.courseId = Integer.valueOf(_cursor.getInt(_cursorIndexOfCourseId));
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
