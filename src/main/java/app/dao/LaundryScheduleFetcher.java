/*
 * Runs its statement on the dao's database and maps every cursor row to a LaundrySchedule,
 * returning an ArrayList in cursor order. Columns are located by name before the loop; block, date
 * and room_number turn NULL into null, while id and last_updated are read as int and long with no
 * null check. The cursor is closed in finally, and the statement is passed to j only from
 * finalize.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.LaundrySchedule;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LaundryScheduleFetcher implements Callable {
    public final LaundryScheduleDaoImpl dao;
    public final i1.l statement;

    public LaundryScheduleFetcher(LaundryScheduleDaoImpl laundryScheduleDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = laundryScheduleDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        i1.l acquire = this.statement;
        Cursor withChain = l1.b_2.b(this.dao.database, acquire);
        try {
            // The names are column names as stored, room_number and last_updated, not the field
            // names roomNumber and lastUpdated, so renaming a field leaves the column read
            // unchanged.
            int columnIndexOrThrow = l1.a_2.a("id", withChain);
            int columnIndexOrThrow2 = l1.a_2.a("block", withChain);
            int columnIndexOrThrow3 = l1.a_2.a("date", withChain);
            int columnIndexOrThrow4 = l1.a_2.a("room_number", withChain);
            int columnIndexOrThrow5 = l1.a_2.a("last_updated", withChain);
            // Sized from getCount(); no rows gives an empty list, never null.
            ArrayList arrayList = new ArrayList(withChain.getCount());
            while (withChain.moveToNext()) {
                LaundrySchedule laundrySchedule = new LaundrySchedule();
                laundrySchedule.id = withChain.getInt(columnIndexOrThrow);
                if (withChain.isNull(columnIndexOrThrow2)) {
                    laundrySchedule.block = null;
                } else {
                    laundrySchedule.block = withChain.getString(columnIndexOrThrow2);
                }
                if (withChain.isNull(columnIndexOrThrow3)) {
                    laundrySchedule.date = null;
                } else {
                    laundrySchedule.date = withChain.getString(columnIndexOrThrow3);
                }
                if (withChain.isNull(columnIndexOrThrow4)) {
                    laundrySchedule.roomNumber = null;
                } else {
                    laundrySchedule.roomNumber = withChain.getString(columnIndexOrThrow4);
                }
                // getLong keeps values above 2147483647, which getInt could not hold.
                laundrySchedule.lastUpdated = withChain.getLong(columnIndexOrThrow5);
                arrayList.add(laundrySchedule);
            }
            return arrayList;
        } finally {
            // Closed in finally so an exception while mapping a row does not leave the cursor
            // open.
            withChain.close();
        }
    }

    /**
     * Runs at most once, when the garbage collector reclaims this object, which is the only place
     * the statement reaches j.
     */
    @Override
    public final void finalize() {
        this.statement.j();
    }
}
