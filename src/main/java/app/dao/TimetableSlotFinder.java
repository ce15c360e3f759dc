/*
 * Runs its statement on the dao's database and returns a single Timetable.AllData built from the
 * first row, with positions 0 to 6 mapped to slotId, courseType, startTime, endTime, courseCode,
 * courseTitle and venue. Extra rows are not read, and no rows at all raises k1.a_2 instead of
 * yielding null. The cursor is closed in finally; the statement reaches j only when finalize runs.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.concurrent.Callable;

public final class TimetableSlotFinder implements Callable {
    public final TimetableDaoImpl dao;
    public final i1.l statement;

    public TimetableSlotFinder(TimetableDaoImpl timetableDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = timetableDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        i1.l acquire = this.statement;
        Cursor withChain = l1.b_2.b(this.dao.database, acquire);
        try {
            // Remains null when moveToFirst reports an empty cursor, which the check after the
            // block depends on.
            Timetable.AllData result = null;
            if (withChain.moveToFirst()) {
                Timetable.AllData allData = new Timetable.AllData();
                // Columns are taken by position, not name, so reordering the query's columns would
                // change which field gets which value; slotId has no null check.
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
            // True only when the cursor had no rows.
            if (result == null) {
                // The message includes the string from acquire.e(), and an empty result always
                // ends in this exception, never in a null return.
                throw new k1.a_2("Query returned empty result set: ".concat(acquire.e()));
            }
            return result;
        } finally {
            // The finally block closes the cursor whether call() returns or throws.
            withChain.close();
        }
    }

    /**
     * Called once by the garbage collector at no set time; until then the statement is kept.
     */
    @Override
    public final void finalize() {
        this.statement.j();
    }
}
