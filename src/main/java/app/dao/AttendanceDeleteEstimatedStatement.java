/*
 * Supplies the SQL that removes only estimated rows. Both session and remarks must equal these
 * exact texts, so a row whose remarks differ is kept.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AttendanceDeleteEstimatedStatement extends SharedSQLiteStatement {
    public AttendanceDeleteEstimatedStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM attendance_records WHERE session = 'Estimated' AND remarks = 'Estimated OD from course without detailed attendance'";
    }
}
