/*
 * Runs a prepared attendance query and copies every cursor row into an AttendanceRecord, returning
 * the records as a list. Column indexes are resolved from column names once, and then each row is
 * copied field by field, with SQL NULL kept as Java null. The finally block closes the cursor
 * whether the loop finishes or a read throws.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.AttendanceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AttendanceRecordsQuery implements Callable<List<AttendanceRecord>> {
    public final k0.o_2 query;
    public final AttendanceRecordDaoImpl dao;

    public AttendanceRecordsQuery(AttendanceRecordDaoImpl dao, k0.o_2 query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Runs when the garbage collector finalizes this task, so the n() call on the query follows
     * the task's lifetime rather than any single call().
     */
    @Override
    public final void finalize() {
        this.query.n();
    }

    @Override
    public final List<AttendanceRecord> call() {
        Cursor cursor = n0.b_2.b(this.dao.database, this.query);

        List result;
        try {
            // Each index is resolved once from its column name, before the loop, so the query may
            // select the columns in any order, as SELECT * does.
            int idIndex = n0.a_2.a("id", cursor);
            int courseIdIndex = n0.a_2.a("course_id", cursor);
            int dateIndex = n0.a_2.a("date", cursor);
            int sessionIndex = n0.a_2.a("session", cursor);
            int statusIndex = n0.a_2.a("status", cursor);
            int remarksIndex = n0.a_2.a("remarks", cursor);
            int dateStringIndex = n0.a_2.a("date_string", cursor);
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
