/*
 * Runs its statement on the dao's database and maps each cursor row to a LaundrySchedule,
 * returning an ArrayList that keeps cursor order. Column positions are looked up by name once
 * before the loop; block, date and room_number turn NULL into null, and id and last_updated are
 * read as int and long without a null check. The cursor is closed in finally, and the statement is
 * passed to j only when finalize runs.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.LaundrySchedule;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LaundryScheduleListQuery implements Callable {
    public final LaundryScheduleDaoImpl dao;
    public final i1.l statement;

    public LaundryScheduleListQuery(LaundryScheduleDaoImpl laundryScheduleDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = laundryScheduleDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        i1.l acquire = this.statement;
        Cursor withChain = l1.b_2.b(this.dao.database, acquire);
        try {
            // These string names must match the stored column names, room_number and last_updated
            // included, which differ from the Java field names.
            int columnIndexOrThrow = l1.a_2.a("id", withChain);
            int columnIndexOrThrow2 = l1.a_2.a("block", withChain);
            int columnIndexOrThrow3 = l1.a_2.a("date", withChain);
            int columnIndexOrThrow4 = l1.a_2.a("room_number", withChain);
            int columnIndexOrThrow5 = l1.a_2.a("last_updated", withChain);
            // getCount() only sets the initial capacity; an empty cursor gives an empty list.
            ArrayList arrayList = new ArrayList(withChain.getCount());
            while (withChain.moveToNext()) {
                LaundrySchedule laundrySchedule = new LaundrySchedule();
                laundrySchedule.id = withChain.getInt(columnIndexOrThrow);
                boolean isNull = withChain.isNull(columnIndexOrThrow2);
                if (isNull) {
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
                // Read as a long, so values beyond the int range are kept whole.
                laundrySchedule.lastUpdated = withChain.getLong(columnIndexOrThrow5);
                arrayList.add(laundrySchedule);
            }
            return arrayList;
        } finally {
            // The finally block closes the cursor on both the normal return and any exception from
            // a read.
            withChain.close();
        }
    }

    /**
     * Called once by the garbage collector at an unspecified time; until then the statement stays
     * referenced.
     */
    @Override
    public final void finalize() {
        this.statement.j();
    }
}
