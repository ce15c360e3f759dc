package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Timetable;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TimetableRowQuery implements Callable<Timetable.AllData> {
    public final TimetableDaoImpl database;
    public final i1.l query;

    public TimetableRowQuery(TimetableDaoImpl database, i1.l query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public Timetable.AllData call() {
        Cursor cursor = l1.b_2.b(database.database, query);
        try {
            Timetable.AllData result = null;
            if (cursor.moveToFirst()) {
                result = new Timetable.AllData();
                result.slotId = cursor.getInt(0);
                result.courseType = cursor.isNull(1) ? null : cursor.getString(1);
                result.startTime = cursor.isNull(2) ? null : cursor.getString(2);
                result.endTime = cursor.isNull(3) ? null : cursor.getString(3);
                result.courseCode = cursor.isNull(4) ? null : cursor.getString(4);
                result.courseTitle = cursor.isNull(5) ? null : cursor.getString(5);
                result.venue = cursor.isNull(6) ? null : cursor.getString(6);
            }
            // An empty result throws with query.e() in the message, so this never returns null.
            if (result == null) {
                throw new k1.a_2("Query returned empty result set: "+query.e());
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * query.j() runs only on garbage-collector finalization, not when call() ends.
     */
    public void finalize() {
        this.query.j();
    }
}
