/*
 * Reads the id from the getCourseIdByCode query and returns it boxed, throwing EmptyResultSetException when there
 * is nothing to return.
 */
package app.dao;

import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Callable;

public final class CourseIdByCodeCallable implements Callable<Integer> {
    public final CoursesDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public CourseIdByCodeCallable(CoursesDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public Integer call() {
        Integer num;
        RoomDatabase _db = this.dao.database;
        RoomSQLiteQuery _statement = this.statement;
        Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            // Two cases give null: no row at all, or a row whose id column is NULL. Both reach the
            // throw, so a caller never receives null. Only the first row is examined.
            if (!_cursor.moveToFirst() || _cursor.isNull(0)) {
                num = null;
            } else {
                num = Integer.valueOf(_cursor.getInt(0));
            }
            if (num != null) {
                return num;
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
