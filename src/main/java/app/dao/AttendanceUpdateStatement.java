/*
 * Holds a three-parameter update on attendance. Bind order is total, then percentage, then the
 * course_id that selects which rows change.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AttendanceUpdateStatement extends SharedSQLiteStatement {
    public AttendanceUpdateStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE attendance SET total = ?, percentage = ? WHERE course_id = ?";
    }
}
