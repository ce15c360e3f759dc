/*
 * Reads the single-column result of getDistinctCodes into a list of strings, one per row, in the
 * order the cursor returns them.
 */
package app.dao;

import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CourseCodesCallable implements Callable<List<String>> {
    public final CoursesDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public CourseCodesCallable(CoursesDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public List<String> call() {
        Cursor _cursor = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            // Capacity is sized to the row count. The cursor is closed in finally whether the loop
            // finishes or throws.
            ArrayList arrayList = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // A NULL code becomes a null element rather than being skipped, so the list length
                // always equals the row count.
                String str = null;
                if (!_cursor.isNull(0)) {
                    str = _cursor.getString(0);
                }
                arrayList.add(str);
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
