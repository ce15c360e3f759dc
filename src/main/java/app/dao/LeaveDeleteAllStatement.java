/*
 * Shared statement that empties the leave table; its SQL has no parameters.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LeaveDeleteAllStatement extends SharedSQLiteStatement {

    public LeaveDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM leave";
    }
}
