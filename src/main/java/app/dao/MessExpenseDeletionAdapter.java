/*
 * Gives its i1.d_2 base a delete keyed on id and binds each MessExpense's id as the single
 * parameter, so no other field affects which row is removed.
 */
package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.MessExpense;

public final class MessExpenseDeletionAdapter extends i1.d_2 {
    public MessExpenseDeletionAdapter(AppDatabase database) {
        super(database, 0);
    }

    @Override
    public final String c() {
        return "DELETE FROM `mess_expenses` WHERE `id` = ?";
    }

    @Override
    public final void e(o1.f_2 stmt, Object item) {
        stmt.L(1, ((MessExpense) item).id);
    }
}
