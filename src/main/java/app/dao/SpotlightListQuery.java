/*
 * Runs its statement on the dao's __db and maps each row to a Spotlight, returning an ArrayList in
 * cursor order. Unlike the name lookups elsewhere in this package, columns are read by fixed
 * position 0 to 4, so the query's column order alone decides which value lands in id,
 * announcement, category, link and isRead. The cursor is closed in finally, and the statement
 * reaches j only from finalize.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Spotlight;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SpotlightListQuery implements Callable {
    public final SpotlightDaoImpl dao;
    public final i1.l statement;

    public SpotlightListQuery(SpotlightDaoImpl spotlightDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = spotlightDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        i1.l acquire = this.statement;
        Cursor withChain = l1.b_2.b(this.dao.__db, acquire);
        try {
            ArrayList arrayList = new ArrayList(withChain.getCount());
            while (withChain.moveToNext()) {
                Spotlight spotlight = new Spotlight();
                // id comes from position 0 through getInt with no null check.
                spotlight.id = withChain.getInt(0);
                boolean isNull = withChain.isNull(1);
                // bool is declared fresh inside the loop, so a NULL flag in one row cannot pick up
                // the previous row's value.
                Boolean bool = null;
                if (isNull) {
                    spotlight.announcement = null;
                } else {
                    spotlight.announcement = withChain.getString(1);
                }
                if (withChain.isNull(2)) {
                    spotlight.category = null;
                } else {
                    spotlight.category = withChain.getString(2);
                }
                if (withChain.isNull(3)) {
                    spotlight.link = null;
                } else {
                    spotlight.link = withChain.getString(3);
                }
                // Reading through Integer keeps NULL apart from 0, and 0 ends up as Boolean false.
                Integer valueOf = withChain.isNull(4) ? null : Integer.valueOf(withChain.getInt(4));
                // a NULL column stays null, any non-zero value counts as read
                if (valueOf != null) {
                    bool = valueOf.intValue() != 0;
                }
                spotlight.isRead = bool;
                arrayList.add(spotlight);
            }
            return arrayList;
        } finally {
            // Closed in finally so the cursor is released even if a row fails to map.
            withChain.close();
        }
    }

    /**
     * The statement stays referenced until the garbage collector runs this, its only path to j.
     */
    @Override
    public final void finalize() {
        this.statement.j();
    }
}
