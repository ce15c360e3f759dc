/*
 * Supplies the SQL that deletes one mess_expenses row and binds the entity's id as its only
 * parameter; other fields are ignored.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitavan.studentcc.models.MessExpense;

public final class MessExpenseDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    public MessExpenseDeleteAdapter(RoomDatabase database, int onConflictMode) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `mess_expenses` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement _statement, Object _entity) {
        // The cast fails for any entity that is not a MessExpense.
        _statement.bindLong(1, ((MessExpense) _entity).id);
    }
}
