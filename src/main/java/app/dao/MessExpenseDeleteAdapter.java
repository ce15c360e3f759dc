/*
 * Supplies the SQL that deletes one mess_expenses row and binds the entity's id as its only
 * parameter; other fields are ignored.
 */
package app.dao;

import k0.d_2;
import k0.m_2;
import q0.f_2;

import com.mitavan.studentcc.models.MessExpense;

public final class MessExpenseDeleteAdapter extends d_2 {
    public MessExpenseDeleteAdapter(m_2 database, int onConflictMode) {
        super(database, onConflictMode);
    }

    @Override
    public String c() {
        return "DELETE FROM `mess_expenses` WHERE `id` = ?";
    }

    @Override
    public void e(f_2 _statement, Object _entity) {
        // The cast fails for any entity that is not a MessExpense.
        _statement.l0(1, ((MessExpense) _entity).id);
    }
}
