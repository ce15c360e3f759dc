/*
 * Maps the rows of a held query into Timetable.AllData objects, reading columns by fixed position
 * 0 to 7: slot id, course type, start time, end time, course code, title, venue and attendance
 * percentage. call() opens a cursor on the database field of the TimetableDaoImpl, builds the list
 * and closes the cursor in finally. finalize() passes the query to j() only when this object is
 * collected, not after each call().
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class TimetableAttendanceRetryQuery implements Callable {
    public final i1.l query;
    public final TimetableDaoImpl database;

    public TimetableAttendanceRetryQuery(TimetableDaoImpl timetableDaoImpl, i1.l roomSQLiteQuery) {
        this.database = timetableDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final void finalize() {
        this.query.j();
    }

    @Override
    public final Object call() {
        Cursor cursor = l1.b_2.b(this.database.database, this.query);
        try {
            // Columns are read by position, so the query's select list must keep exactly this
            // order; a reordered list would fill the wrong fields.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Timetable.AllData data = new Timetable.AllData();
                // slotId is read with getInt and no null check; every later column keeps an SQL
                // NULL as null.
                data.slotId = cursor.getInt(0);
                if (cursor.isNull(1)) {
                    data.courseType = null;
                } else {
                    data.courseType = cursor.getString(1);
                }
                if (cursor.isNull(2)) {
                    data.startTime = null;
                } else {
                    data.startTime = cursor.getString(2);
                }
                if (cursor.isNull(3)) {
                    data.endTime = null;
                } else {
                    data.endTime = cursor.getString(3);
                }
                if (cursor.isNull(4)) {
                    data.courseCode = null;
                } else {
                    data.courseCode = cursor.getString(4);
                }
                if (cursor.isNull(5)) {
                    data.courseTitle = null;
                } else {
                    data.courseTitle = cursor.getString(5);
                }
                if (cursor.isNull(6)) {
                    data.venue = null;
                } else {
                    data.venue = cursor.getString(6);
                }
                if (cursor.isNull(7)) {
                    data.attendancePercentage = null;
                } else {
                    // attendancePercentage can hold null, so the int from getInt(7) is boxed when
                    // the column has a value.
                    data.attendancePercentage = cursor.getInt(7);
                }
                arrayList.add(data);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }
}
