/*
 * Shared statement, compiled once and reused, that deletes every laundry_schedules row whose block
 * equals its single parameter.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LaundryDeleteByBlockStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM laundry_schedules WHERE block = ?";
    }

    public LaundryDeleteByBlockStatement(RoomDatabase database) {
        super(database);
    }
}
