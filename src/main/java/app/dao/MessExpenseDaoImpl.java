/*
 * Builds the mess_expenses helpers over one database. Its methods hand the actual work to
 * callables that read database and insertAdapter from this object.
 */
package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.MessExpenseDao;
import com.mitavan.studentcc.models.MessExpense;

import k0.m_2;
import k0.o_2;

public final class MessExpenseDaoImpl implements MessExpenseDao {
    public final m_2 database;
    public final MessExpenseInsertAdapter insertAdapter;

    public MessExpenseDaoImpl(AppDatabase __db) {
        this.database = __db;
        this.insertAdapter = new MessExpenseInsertAdapter(__db, 1);
        new MessExpenseDeleteAdapter(__db, 0);
        new MessExpenseDeleteAllStatement(__db);
    }

    @Override
    public m4.e_2 insert(MessExpense expense) {
        // The write itself happens in MessExpenseInsertCallable.call, not here.
        return new m4.e_2(new MessExpenseInsertCallable(this, expense), 1);
    }

    @Override
    public r4.b_2 getExpensesBetween(long startDate, long endDate) {
        // Both bounds are inclusive (>= and <=) and are bound at indexes 1 and 2 with l0. Results
        // come back with the newest date first.
        o_2 _statement = o_2.h(2, "SELECT * FROM mess_expenses WHERE date >= ? AND date <= ? ORDER BY date DESC");
        _statement.l0(1, startDate);
        _statement.l0(2, endDate);
        return m0.d_2.b(new MessExpenseListCallable(this, _statement));
    }
}
