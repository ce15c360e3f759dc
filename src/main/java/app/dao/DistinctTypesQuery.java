/*
 * Runs its statement on the dao's database and collects column 0 of each row as a string, in row
 * order, into an ArrayList; the cursor is closed in finally and the statement reaches j only from
 * finalize.
 */
package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class DistinctTypesQuery implements Callable {
    public final CourseDaoImpl dao;
    public final i1.l statement;

    public DistinctTypesQuery(CourseDaoImpl courseDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = courseDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        i1.l acquire = this.statement;
        Cursor cursor = l1.b_2.b(this.dao.database, acquire);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL value is added as a null element rather than skipped, so the list has
                // exactly one entry per row.
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        this.statement.j();
    }
}
