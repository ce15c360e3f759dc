/*
 * Runs its statement on the dao's database and turns the first row into a Timetable.AllData,
 * mapping positions 0 to 6 to slotId, courseType, startTime, endTime, courseCode, courseTitle and
 * venue. Rows past the first are ignored, and when no row exists k1.a_2 is thrown instead of
 * returning null. The cursor is closed in finally, and the statement goes to j only from finalize.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.concurrent.Callable;

public final class TimetableSlotLoader implements Callable {
    public final TimetableDaoImpl dao;
    public final i1.l statement;

    public TimetableSlotLoader(TimetableDaoImpl timetableDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = timetableDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        i1.l acquire = this.statement;
        Cursor withChain = l1.b_2.b(this.dao.database, acquire);
        try {
            // Only a successful moveToFirst replaces this null, and the emptiness check below
            // reads it.
            Timetable.AllData result = null;
            if (withChain.moveToFirst()) {
                Timetable.AllData allData = new Timetable.AllData();
                // Fixed positions mean the query's column order decides the mapping; slotId is
                // read with getInt and is not null-checked.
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
            // Holds only when the cursor returned no rows.
            if (result == null) {
                // The message appends the string from acquire.e(); an empty result is reported
                // this way rather than as null.
                throw new k1.a_2("Query returned empty result set: ".concat(acquire.e()));
            }
            return result;
        } finally {
            // The cursor is closed on the normal return and on the thrown exception alike.
            withChain.close();
        }
    }

    /**
     * The statement reaches j only here, when the garbage collector reclaims this object.
     */
    @Override
    public final void finalize() {
        this.statement.j();
    }
}
