/*
 * Runs the held query and maps its first row into a Timetable.AllData. Column 0 goes to slotId as
 * an int, and columns 1 to 6 go to courseType, startTime, endTime, courseCode, courseTitle and
 * venue as strings. Further rows are ignored, and the cursor is closed even when the exception is
 * thrown.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.concurrent.Callable;

public final class TimetableSlotQuery implements Callable {
    public final TimetableDaoImpl dao;
    public final i1.l query;

    @Override
    public final void finalize() {
        this.query.j();
    }

    public TimetableSlotQuery(TimetableDaoImpl timetableDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = timetableDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Timetable.AllData allData = null;
        Cursor cursor = l1.b_2.b(this.dao.database, this.query);
        try {
            boolean found = true;
            if (cursor.moveToFirst()) {
                allData = new Timetable.AllData();
                // slotId is read without an isNull check, unlike the six string columns that
                // follow.
                allData.slotId = cursor.getInt(0);
                // str serves only venue and stays null when column 6 is NULL.
                String str = null;
                if (cursor.isNull(1)) {
                    allData.courseType = null;
                } else {
                    allData.courseType = cursor.getString(1);
                }
                if (cursor.isNull(2)) {
                    allData.startTime = null;
                } else {
                    allData.startTime = cursor.getString(2);
                }
                if (cursor.isNull(3)) {
                    allData.endTime = null;
                } else {
                    allData.endTime = cursor.getString(3);
                }
                if (cursor.isNull(4)) {
                    allData.courseCode = null;
                } else {
                    allData.courseCode = cursor.getString(4);
                }
                if (cursor.isNull(5)) {
                    allData.courseTitle = null;
                } else {
                    allData.courseTitle = cursor.getString(5);
                }
                if (!cursor.isNull(6)) {
                    str = cursor.getString(6);
                }
                allData.venue = str;
            } else {
                // found turns false only when there is no row; a row with NULL strings still
                // returns an AllData.
                found = false;
            }
            if (found) {
                return allData;
            }
            // Reached only for an empty result set, so callers get either a filled AllData or this
            // exception, never null.
            throw new k1.a_2("Query returned empty result set: " + this.query.e());
        } finally {
            cursor.close();
        }
    }
}
