/*
 * Shared statement that deletes the leave row whose leave_id equals its single parameter.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LeaveDeleteByIdStatement extends SharedSQLiteStatement {

    public LeaveDeleteByIdStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM leave WHERE leave_id = ?";
    }
}
