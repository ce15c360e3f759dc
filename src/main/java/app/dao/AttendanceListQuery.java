package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Attendance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class AttendanceListQuery implements Callable<List<Attendance>> {
    public final AttendanceDaoImpl database;
    public final i1.l query;

    public AttendanceListQuery(AttendanceDaoImpl database, i1.l query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public List<Attendance> call() {
        List<Attendance> list;
        Cursor cursor = l1.b_2.b(database.__db, query);
        try {
            // Positions are found by column name once before the loop, so the select order does
            // not matter.
            int i = l1.a_2.a("id", cursor);
            int i2 = l1.a_2.a("course_id", cursor);
            int i3 = l1.a_2.a("attended", cursor);
            int i4 = l1.a_2.a("total", cursor);
            int i5 = l1.a_2.a("percentage", cursor);
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Attendance attendance = new Attendance();
                // id is read without a null check. The other four fields may be null.
                attendance.id = cursor.getInt(i);
                attendance.courseId = cursor.isNull(i2) ? null : cursor.getInt(i2);
                attendance.attended = cursor.isNull(i3) ? null : cursor.getInt(i3);
                attendance.total = cursor.isNull(i4) ? null : cursor.getInt(i4);
                attendance.percentage = cursor.isNull(i5) ? null : cursor.getInt(i5);
                list.add(attendance);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * query.j() runs only on finalization, not after call().
     */
    public void finalize() {
        query.j();
    }
}
