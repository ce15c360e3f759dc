/*
 * Supplies parameterless SQL that removes every row from mess_expenses.
 */
package app.dao;

import k0.m_2;
import k0.q_2;

public final class MessExpenseDeleteAllStatement extends q_2 {
    public MessExpenseDeleteAllStatement(m_2 database) {
        super(database);
    }

    @Override
    public String c() {
        return "DELETE FROM mess_expenses";
    }
}
