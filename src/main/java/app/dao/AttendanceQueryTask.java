package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Attendance;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row of the given query to an Attendance, with the same null handling as the other
 * attendance reads.
 */
public final class AttendanceQueryTask implements Callable {
    public final k0.o_2 query;
    public final AttendanceDaoImpl dao;

    public AttendanceQueryTask(AttendanceDaoImpl attendanceDaoImpl, k0.o_2 queryStatement) {
        this.dao = attendanceDaoImpl;
        this.query = queryStatement;
    }

    @Override
    public final Object call() {
        AttendanceDaoImpl attendanceDaoImpl = this.dao;
        // Unlike the direct reads, the query object is not released here, so call() can run again
        // on the same query. Only the cursor is closed per call.
        Cursor query = n0.b_2.b(attendanceDaoImpl.__db, this.query);
        try {
            int columnIndex = n0.a_2.a("id", query);
            int columnIndex2 = n0.a_2.a("course_id", query);
            int columnIndex3 = n0.a_2.a("attended", query);
            int columnIndex4 = n0.a_2.a("total", query);
            int columnIndex5 = n0.a_2.a("percentage", query);
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                Attendance attendance = new Attendance();
                attendance.id = query.getInt(columnIndex);
                if (query.isNull(columnIndex2)) {
                    attendance.courseId = null;
                } else {
                    attendance.courseId = Integer.valueOf(query.getInt(columnIndex2));
                }
                if (query.isNull(columnIndex3)) {
                    attendance.attended = null;
                } else {
                    attendance.attended = Integer.valueOf(query.getInt(columnIndex3));
                }
                if (query.isNull(columnIndex4)) {
                    attendance.total = null;
                } else {
                    attendance.total = Integer.valueOf(query.getInt(columnIndex4));
                }
                if (query.isNull(columnIndex5)) {
                    attendance.percentage = null;
                } else {
                    attendance.percentage = Integer.valueOf(query.getInt(columnIndex5));
                }
                arrayList.add(attendance);
            }
            return arrayList;
        } finally {
            query.close();
        }
    }

    /**
     * The query object's n() is deferred to finalize, tying it to when this task is collected
     * rather than to any one call().
     */
    @Override
    public final void finalize() {
        this.query.n();
    }
}
