/*
 * Builds the mess_expenses helpers over one database. Its methods hand the actual work to
 * callables that read database and insertAdapter from this object.
 */
package app.dao;

import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.MessExpenseDao;
import com.mitavan.studentcc.models.MessExpense;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class MessExpenseDaoImpl implements MessExpenseDao {
    public final RoomDatabase database;
    public final MessExpenseInsertAdapter insertAdapter;

    public MessExpenseDaoImpl(AppDatabase __db) {
        this.database = __db;
        this.insertAdapter = new MessExpenseInsertAdapter(__db, 1);
        new MessExpenseDeleteAdapter(__db, 0);
        new MessExpenseDeleteAllStatement(__db);
    }

    @Override
    public Completable insert(MessExpense expense) {
        // The write itself happens in MessExpenseInsertCallable.call, not here.
        return Completable.fromCallable(new MessExpenseInsertCallable(this, expense));
    }

    @Override
    public Single getExpensesBetween(long startDate, long endDate) {
        // Both bounds are inclusive (>= and <=) and are bound at indexes 1 and 2 with bindLong. Results
        // come back with the newest date first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mess_expenses WHERE date >= ? AND date <= ? ORDER BY date DESC", 2);
        _statement.bindLong(1, startDate);
        _statement.bindLong(2, endDate);
        return RxRoom.createSingle(new MessExpenseListCallable(this, _statement));
    }
}
