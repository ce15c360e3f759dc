/*
 * Runs the held query and turns each cursor row into a Timetable.AllData, returning them as an
 * ArrayList in the cursor's order. Values are read by fixed position, so the query has to select
 * slot id, course type, start time, end time, course code, course title and venue in exactly this
 * order. An empty cursor yields an empty list. The cursor is closed in finally, and finalize()
 * passes the query to j().
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SlotDataListQueryC implements Callable {
    public final TimetableDaoImpl database;
    public final i1.l statement;

    public SlotDataListQueryC(TimetableDaoImpl timetableDaoImpl, i1.l roomSQLiteQuery) {
        this.database = timetableDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    public Object call() {
        Cursor cursor = l1.b_2.b(this.database.database, this.statement);
        try {
            // getCount() just sizes the list up front; the loop ends when moveToNext() returns
            // false.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Timetable.AllData timetable = new Timetable.AllData();
                // Only position 0 is read without a null check; the strings at positions 1 to 6
                // are set to null when stored as SQL NULL.
                timetable.slotId = cursor.getInt(0);
                if (cursor.isNull(1)) {
                    timetable.courseType = null;
                } else {
                    timetable.courseType = cursor.getString(1);
                }
                if (cursor.isNull(2)) {
                    timetable.startTime = null;
                } else {
                    timetable.startTime = cursor.getString(2);
                }
                if (cursor.isNull(3)) {
                    timetable.endTime = null;
                } else {
                    timetable.endTime = cursor.getString(3);
                }
                if (cursor.isNull(4)) {
                    timetable.courseCode = null;
                } else {
                    timetable.courseCode = cursor.getString(4);
                }
                if (cursor.isNull(5)) {
                    timetable.courseTitle = null;
                } else {
                    timetable.courseTitle = cursor.getString(5);
                }
                if (cursor.isNull(6)) {
                    timetable.venue = null;
                } else {
                    timetable.venue = cursor.getString(6);
                }
                arrayList.add(timetable);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        statement.j();
    }
}
