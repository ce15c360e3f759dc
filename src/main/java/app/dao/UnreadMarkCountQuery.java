/*
 * Reads one integer from the first column of the first row of a prepared query and returns it,
 * throwing EmptyResultSetException when that value is absent.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import java.util.concurrent.Callable;

public final class UnreadMarkCountQuery implements Callable<Integer> {
    public final RoomSQLiteQuery query;
    public final MarksDaoImpl database;

    public UnreadMarkCountQuery(MarksDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public final void finalize() {
        this.query.release();
    }

    @Override
    public final Integer call() {
        Cursor cursor = DBUtil.query(this.database.database, this.query, false, null);

        Integer count;
        try {
            // A missing row or a NULL first column counts as an empty result.
            count = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
            // Throwing instead of returning null means callers always get a non-null Integer. A
            // real count of 0 still passes, because only a missing row or NULL fails. The finally
            // block still closes the cursor after the throw.
            if (count == null) {
                throw new EmptyResultSetException("Query returned empty result set: ".concat(this.query.getSql()));
            }
        } finally {
            cursor.close();
        }

        return count;
    }
}
