/*
 * Supplies the INSERT OR REPLACE text for attendance rows and binds one AttendanceRecord's seven
 * fields to its placeholders, in the same order as the column list.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.AttendanceRecord;

public final class AttendanceRecordInsertAdapter extends EntityInsertionAdapter {
    public AttendanceRecordInsertAdapter(RoomDatabase database, int type) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a record built with id 0 is stored without
        // an explicit id. A conflicting row is replaced instead of raising an error.
        return "INSERT OR REPLACE INTO `attendance_records` (`id`,`course_id`,`date`,`session`,`status`,`remarks`,`date_string`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        AttendanceRecord record = (AttendanceRecord) entity;
        statement.bindLong(1, record.id);
        // Null boxed fields take the other branch because intValue() or longValue() on null would
        // throw NullPointerException. Indexes 2 to 7 follow the column order.
        if (record.courseId == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, record.courseId.intValue());
        }

        if (record.date == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, record.date.longValue());
        }

        if (record.session == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, record.session);
        }

        if (record.status == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, record.status);
        }

        if (record.remarks == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, record.remarks);
        }

        if (record.dateString == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, record.dateString);
        }

    }
}
