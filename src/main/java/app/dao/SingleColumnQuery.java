/*
 * Runs a StaffDaoImpl query and collects only the first result column into a list of strings. SQL
 * NULLs stay null entries, and an empty result gives an empty list. The cursor closes in finally,
 * and the statement is released only on finalization.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SingleColumnQuery implements Callable {
    public final StaffDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public SingleColumnQuery(StaffDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        Cursor c = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            ArrayList<String> values = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // Index 0 is the first selected column; any further columns are ignored.
                values.add(c.isNull(0) ? null : c.getString(0));
            }
            return values;
        } finally {
            c.close();
        }
    }

    @Override
    public final void finalize() {
        this.statement.release();
    }
}
