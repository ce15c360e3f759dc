/*
 * Inserts one MessExpense by calling g on the dao's insertAdapter, placed between c and r on the
 * database.
 */
package app.dao;

import androidx.room.RoomDatabase;

import com.mitavan.studentcc.models.MessExpense;

import java.util.concurrent.Callable;

public final class MessExpenseInsertCallable implements Callable<Void> {
    public final MessExpenseDaoImpl dao;
    public final MessExpense expense;

    public MessExpenseInsertCallable(MessExpenseDaoImpl dao, MessExpense expense) {
        this.dao = dao;
        this.expense = expense;
    }

    @Override
    public Void call() {
        RoomDatabase _db = this.dao.database;
        _db.beginTransaction();
        try {
            this.dao.insertAdapter.insert(this.expense);
            // r runs only if the insert returns normally. g in the finally runs on every path
            // after c.
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
        return null;
    }
}
