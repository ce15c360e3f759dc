/*
 * Runs its statement on the dao's database and maps the first row to a Timetable.AllData, reading
 * positions 0 to 6 as slotId, courseType, startTime, endTime, courseCode, courseTitle and venue.
 * Later rows are skipped, and an empty cursor throws k1.a_2 instead of returning null. The cursor
 * is closed in finally, and the statement is passed to j only from finalize.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.concurrent.Callable;

public final class TimetableSlotLookup implements Callable {
    public final TimetableDaoImpl dao;
    public final i1.l statement;

    public TimetableSlotLookup(TimetableDaoImpl dao2, i1.l roomSQLiteQuery) {
        this.dao = dao2;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        i1.l acquire = this.statement;
        Cursor withChain = l1.b_2.b(this.dao.database, acquire);
        try {
            // Stays null unless moveToFirst finds a row; the check after the block depends on
            // this.
            Timetable.AllData result = null;
            if (withChain.moveToFirst()) {
                Timetable.AllData allData = new Timetable.AllData();
                // Values are read by position, so the query's column order fixes the mapping;
                // slotId has no null check.
                allData.slotId = withChain.getInt(0);
                if (withChain.isNull(1)) {
                    allData.courseType = null;
                } else {
                    allData.courseType = withChain.getString(1);
                }
                if (withChain.isNull(2)) {
                    allData.startTime = null;
                } else {
                    allData.startTime = withChain.getString(2);
                }
                if (withChain.isNull(3)) {
                    allData.endTime = null;
                } else {
                    allData.endTime = withChain.getString(3);
                }
                if (withChain.isNull(4)) {
                    allData.courseCode = null;
                } else {
                    allData.courseCode = withChain.getString(4);
                }
                if (withChain.isNull(5)) {
                    allData.courseTitle = null;
                } else {
                    allData.courseTitle = withChain.getString(5);
                }
                allData.venue = withChain.isNull(6) ? null : withChain.getString(6);
                result = allData;
            }
            // True only when the cursor was empty.
            if (result == null) {
                // The thrown message carries the string from acquire.e(), so callers see an
                // exception, not a null result.
                throw new k1.a_2("Query returned empty result set: ".concat(acquire.e()));
            }
            return result;
        } finally {
            // Closes the cursor whether the method returns or throws.
            withChain.close();
        }
    }

    /**
     * Runs at most once, when the garbage collector reclaims this object, and is the only call to
     * j on the statement.
     */
    @Override
    public final void finalize() {
        this.statement.j();
    }
}
