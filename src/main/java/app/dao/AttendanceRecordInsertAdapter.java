/*
 * Supplies the INSERT OR REPLACE text for attendance rows and binds one AttendanceRecord's seven
 * fields to its placeholders, in the same order as the column list.
 */
package app.dao;

import com.mitavan.studentcc.models.AttendanceRecord;

public final class AttendanceRecordInsertAdapter extends k0.d_2 {
    public AttendanceRecordInsertAdapter(k0.m_2 database, int type) {
        super(database, type);
    }

    @Override
    public final String c() {
        // nullif(?, 0) turns an id of 0 into NULL, so a record built with id 0 is stored without
        // an explicit id. A conflicting row is replaced instead of raising an error.
        return "INSERT OR REPLACE INTO `attendance_records` (`id`,`course_id`,`date`,`session`,`status`,`remarks`,`date_string`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }

    @Override
    public final void e(q0.f_2 statement, Object entity) {
        AttendanceRecord record = (AttendanceRecord) entity;
        statement.l0(1, record.id);
        // Null boxed fields take the other branch because intValue() or longValue() on null would
        // throw NullPointerException. Indexes 2 to 7 follow the column order.
        if (record.courseId == null) {
            statement.I(2);
        } else {
            statement.l0(2, record.courseId.intValue());
        }

        if (record.date == null) {
            statement.I(3);
        } else {
            statement.l0(3, record.date.longValue());
        }

        if (record.session == null) {
            statement.I(4);
        } else {
            statement.x(4, record.session);
        }

        if (record.status == null) {
            statement.I(5);
        } else {
            statement.x(5, record.status);
        }

        if (record.remarks == null) {
            statement.I(6);
        } else {
            statement.x(6, record.remarks);
        }

        if (record.dateString == null) {
            statement.I(7);
        } else {
            statement.x(7, record.dateString);
        }

    }
}
