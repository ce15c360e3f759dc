/*
 * Shared statement that deletes every laundry_schedules row; it has no parameters to bind.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LaundryScheduleDeleteAllStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM laundry_schedules";
    }

    public LaundryScheduleDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
