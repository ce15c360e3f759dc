/*
 * Runs the held query, turns the first column of its first row into a Boolean, and closes the
 * cursor on every path.
 */
package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

public final class ExamBooleanQuery implements Callable {
    public final ExamsDaoImpl dao;
    public final i1.l query;

    @Override
    public final void finalize() {
        this.query.j();
    }

    public ExamBooleanQuery(ExamsDaoImpl examsDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = examsDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Boolean bool;
        Cursor cursor = l1.b_2.b(this.dao.database, this.query);
        try {
            if (cursor.moveToFirst()) {
                Integer num = null;
                Integer valueOf = cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0));
                if (valueOf != null) {
                    // Any nonzero integer becomes 1 and then true, so 5 gives true and 0 gives
                    // false; a NULL column leaves num null.
                    num = Integer.valueOf(valueOf.intValue() != 0 ? 1 : 0);
                }
                bool = num == null ? null : Boolean.valueOf(num.intValue() != 0);
            } else {
                bool = null;
            }
            // An empty result set and a NULL first column both leave bool null and end in the
            // exception below, so callers get either true or false, never null.
            if (bool != null) {
                return bool;
            }
            throw new k1.a_2("Query returned empty result set: " + this.query.e());
        } finally {
            cursor.close();
        }
    }
}
