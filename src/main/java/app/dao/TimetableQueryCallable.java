/*
 * Serves TimetableDaoImpl.getAll by reading each result row into a Timetable. It looks up all ten
 * column indexes by name once. For every row it then copies id as an int, the two time strings,
 * and the seven day values as nullable integers. The cursor is closed in finally on both success
 * and failure.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Turns every timetable row into a Timetable. call() never touches statement.release(); that happens
 * only in finalize(), so the same statement can be queried again.
 */
public final class TimetableQueryCallable implements Callable {
    public final TimetableDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public TimetableQueryCallable(TimetableDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.statement, false, null);

        try {
            // getColumnIndexOrThrow fails at once if a column is missing, so a schema mismatch
            // shows up before any row is read. Lookup by name also tolerates any column order from
            // SELECT *.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            int sundayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sunday");
            int mondayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "monday");
            int tuesdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tuesday");
            int wednesdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wednesday");
            int thursdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thursday");
            int fridayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friday");
            int saturdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "saturday");

            // The list is sized to the row count. With zero rows the loop never runs and an empty
            // list, not null, is returned.
            ArrayList<Timetable> timetables = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                Timetable timetable = new Timetable();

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

                // The day columns go through isNull, so a stored NULL stays null in the field
                // instead of becoming a number. TimetableInsertAdapter binds NULL for a null day,
                // so the value round-trips unchanged.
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

                timetables.add(timetable);
            }

            // The return happens inside try, so the finally still closes the cursor afterwards,
            // and also when a read throws.
            return timetables;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        this.statement.release();
    }
}
