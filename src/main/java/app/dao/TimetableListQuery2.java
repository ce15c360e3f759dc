/*
 * Runs the held query and builds one Timetable per cursor row, returning them as an ArrayList in
 * cursor order, empty when there are no rows. Each column position is looked up by name first, so
 * the select list may be in any order. The row's id is read as a primitive int, start and end
 * times as strings, and each of the seven weekday columns as an Integer that stays null when the
 * stored value is SQL NULL. The cursor is closed in finally, and finalize() passes the query to
 * j().
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class TimetableListQuery2 implements Callable {
    public final TimetableDaoImpl database;
    public final i1.l statement;

    public TimetableListQuery2(TimetableDaoImpl timetableDaoImpl, i1.l roomSQLiteQuery) {
        this.database = timetableDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    public Object call() {
        Cursor cursor = l1.b_2.b(this.database.database, this.statement);
        try {
            // The ten indexes are resolved once before the loop and reused for every row instead
            // of being looked up per row.
            int idIndex = l1.a_2.a("id", cursor);
            int startTimeIndex = l1.a_2.a("start_time", cursor);
            int endTimeIndex = l1.a_2.a("end_time", cursor);
            int sundayIndex = l1.a_2.a("sunday", cursor);
            int mondayIndex = l1.a_2.a("monday", cursor);
            int tuesdayIndex = l1.a_2.a("tuesday", cursor);
            int wednesdayIndex = l1.a_2.a("wednesday", cursor);
            int thursdayIndex = l1.a_2.a("thursday", cursor);
            int fridayIndex = l1.a_2.a("friday", cursor);
            int saturdayIndex = l1.a_2.a("saturday", cursor);
            // getCount() is only a capacity hint; the loop below still decides how many rows are
            // read.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Timetable timetable = new Timetable();
                // id takes no null check, so a NULL id would come back as whatever getInt yields
                // for it.
                timetable.id = cursor.getInt(idIndex);
                if (cursor.isNull(startTimeIndex)) {
                    timetable.startTime = null;
                } else {
                    timetable.startTime = cursor.getString(startTimeIndex);
                }
                if (cursor.isNull(endTimeIndex)) {
                    timetable.endTime = null;
                } else {
                    timetable.endTime = cursor.getString(endTimeIndex);
                }
                // The isNull check lets a weekday hold null instead of whatever int getInt would
                // produce for a NULL column, so an empty day stays distinguishable from a stored
                // number; the same pattern repeats for all seven days.
                if (cursor.isNull(sundayIndex)) {
                    timetable.sunday = null;
                } else {
                    timetable.sunday = cursor.getInt(sundayIndex);
                }
                if (cursor.isNull(mondayIndex)) {
                    timetable.monday = null;
                } else {
                    timetable.monday = cursor.getInt(mondayIndex);
                }
                if (cursor.isNull(tuesdayIndex)) {
                    timetable.tuesday = null;
                } else {
                    timetable.tuesday = cursor.getInt(tuesdayIndex);
                }
                if (cursor.isNull(wednesdayIndex)) {
                    timetable.wednesday = null;
                } else {
                    timetable.wednesday = cursor.getInt(wednesdayIndex);
                }
                if (cursor.isNull(thursdayIndex)) {
                    timetable.thursday = null;
                } else {
                    timetable.thursday = cursor.getInt(thursdayIndex);
                }
                if (cursor.isNull(fridayIndex)) {
                    timetable.friday = null;
                } else {
                    timetable.friday = cursor.getInt(fridayIndex);
                }
                if (cursor.isNull(saturdayIndex)) {
                    timetable.saturday = null;
                } else {
                    timetable.saturday = cursor.getInt(saturdayIndex);
                }
                // Rows are appended in cursor order, so any ordering in the query carries through
                // to the returned list.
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
