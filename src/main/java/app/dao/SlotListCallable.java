/*
 * Copies every row of SELECT * FROM slots into Slot objects, looking up column positions by name
 * once before the loop and closing the cursor in finally.
 */
package app.dao;

import android.database.Cursor;

import k0.o_2;

import com.mitavan.studentcc.models.Slot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SlotListCallable implements Callable<List<Slot>> {
    public final CoursesDaoImpl dao;
    public final o_2 statement;

    public SlotListCallable(CoursesDaoImpl dao, o_2 query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public List<Slot> call() {
        Cursor _cursor = n0.b_2.b(this.dao.database, this.statement);
        try {
            int _cursorIndexOfId = n0.a_2.a("id", _cursor);
            int _cursorIndexOfSlot = n0.a_2.a("slot", _cursor);
            int _cursorIndexOfCourseId = n0.a_2.a("course_id", _cursor);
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
        this.statement.n();
    }
}
