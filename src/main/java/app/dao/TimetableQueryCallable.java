package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Turns every timetable row into a Timetable. call() never touches statement.n(); that happens
 * only in finalize(), so the same statement can be queried again.
 */
public final class TimetableQueryCallable implements Callable {
    public final TimetableDaoImpl dao;
    public final k0.o_2 statement;

    public TimetableQueryCallable(TimetableDaoImpl dao, k0.o_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        Cursor cursor = n0.b_2.b(this.dao.database, this.statement);

        try {
            int idIndex = n0.a_2.a("id", cursor);
            int startTimeIndex = n0.a_2.a("start_time", cursor);
            int endTimeIndex = n0.a_2.a("end_time", cursor);
            int sundayIndex = n0.a_2.a("sunday", cursor);
            int mondayIndex = n0.a_2.a("monday", cursor);
            int tuesdayIndex = n0.a_2.a("tuesday", cursor);
            int wednesdayIndex = n0.a_2.a("wednesday", cursor);
            int thursdayIndex = n0.a_2.a("thursday", cursor);
            int fridayIndex = n0.a_2.a("friday", cursor);
            int saturdayIndex = n0.a_2.a("saturday", cursor);

            // The list is sized to the row count. No rows gives an empty list, never null.
            ArrayList<Timetable> timetables = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                Timetable timetable = new Timetable();

                // id is a primitive int field and is read without a null branch, unlike every
                // other column here.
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

                // Each day column keeps SQL NULL apart from 0. A NULL stays null in the Integer
                // field rather than becoming 0. This mirrors the null branches in
                // TimetableInsertAdapter.e, so nulls survive a write and a read.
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

            return timetables;
        } finally {
            // Closing in finally releases the cursor even if a getter throws mid-row.
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        this.statement.n();
    }
}
