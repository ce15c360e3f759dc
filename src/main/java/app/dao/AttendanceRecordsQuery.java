/*
 * Runs a prepared attendance query and copies every cursor row into an AttendanceRecord, returning
 * the records as a list. Column indexes are resolved from column names once, and then each row is
 * copied field by field, with SQL NULL kept as Java null. The finally block closes the cursor
 * whether the loop finishes or a read throws.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.AttendanceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AttendanceRecordsQuery implements Callable<List<AttendanceRecord>> {
    public final RoomSQLiteQuery query;
    public final AttendanceRecordDaoImpl dao;

    public AttendanceRecordsQuery(AttendanceRecordDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Runs when the garbage collector finalizes this task, so the release() call on the query follows
     * the task's lifetime rather than any single call().
     */
    @Override
    public final void finalize() {
        this.query.release();
    }

    @Override
    public final List<AttendanceRecord> call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);

        List result;
        try {
            // Each index is resolved once from its column name, before the loop, so the query may
            // select the columns in any order, as SELECT * does.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int courseIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "course_id");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int sessionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int remarksIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remarks");
            int dateStringIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date_string");
            // Sized from the row count. With no rows the method returns this empty list, never
            // null.
            List records = new ArrayList(cursor.getCount());

            while(true) {
                if (!cursor.moveToNext()) {
                    result = records;
                    break;
                }

                AttendanceRecord record = new AttendanceRecord();
                // Only id is read without an isNull check. Every other column is tested first, so
                // a NULL leaves its field null.
                record.id = cursor.getInt(idIndex);
                record.courseId = cursor.isNull(courseIdIndex) ? null : cursor.getInt(courseIdIndex);
                record.date = cursor.isNull(dateIndex) ? null : cursor.getLong(dateIndex);
                record.session = cursor.isNull(sessionIndex) ? null : cursor.getString(sessionIndex);
                record.status = cursor.isNull(statusIndex) ? null : cursor.getString(statusIndex);
                record.remarks = cursor.isNull(remarksIndex) ? null : cursor.getString(remarksIndex);
                record.dateString = cursor.isNull(dateStringIndex) ? null : cursor.getString(dateStringIndex);
                records.add(record);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
