/*
 * Reads the whole attendance table for AttendanceDaoImpl.getAll, turning each row into an
 * Attendance in cursor order. The task holds the query it was given and the DAO whose database it
 * reads. call() opens and closes its own cursor each time, while the query is released only in
 * finalize.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Attendance;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class AttendanceQueryTask implements Callable {
    public final RoomSQLiteQuery query;
    public final AttendanceDaoImpl dao;

    public AttendanceQueryTask(AttendanceDaoImpl attendanceDaoImpl, RoomSQLiteQuery queryStatement) {
        this.dao = attendanceDaoImpl;
        this.query = queryStatement;
    }

    @Override
    public final Object call() {
        AttendanceDaoImpl attendanceDaoImpl = this.dao;
        // The read runs on the DAO's database with no cursor copy and no cancellation signal. This
        // method asserts nothing about transactions beforehand.
        Cursor query = DBUtil.query(attendanceDaoImpl.__db, this.query, false, null);
        try {
            // Column indices are resolved by name once. If a column is missing, this throws before
            // any row is read, and the finally block still closes the cursor.
            int columnIndex = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query, "course_id");
            int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query, "attended");
            int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query, "total");
            int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query, "percentage");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                Attendance attendance = new Attendance();
                attendance.id = query.getInt(columnIndex);
                // A nullable column stays null in the model; otherwise Integer.valueOf boxes the
                // int read from the cursor.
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
            // An empty table returns an empty list, not null.
            return arrayList;
        } finally {
            // Only the cursor is closed here. The query stays held by this task, so call() can run
            // again on the same object.
            query.close();
        }
    }

    /**
     * The query object's release() is deferred to finalize, tying it to when this task is collected
     * rather than to any one call().
     */
    @Override
    public final void finalize() {
        this.query.release();
    }
}
