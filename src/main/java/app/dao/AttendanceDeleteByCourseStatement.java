/*
 * Supplies the SQL that removes one course's attendance records. Its single placeholder takes the
 * course id.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AttendanceDeleteByCourseStatement extends SharedSQLiteStatement {
    public AttendanceDeleteByCourseStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM attendance_records WHERE course_id = ?";
    }
}
