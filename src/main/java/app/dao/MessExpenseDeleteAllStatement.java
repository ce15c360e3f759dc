/*
 * Supplies parameterless SQL that removes every row from mess_expenses.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MessExpenseDeleteAllStatement extends SharedSQLiteStatement {
    public MessExpenseDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM mess_expenses";
    }
}
