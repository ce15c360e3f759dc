package com.mitavan.studentcc.interfaces;

import com.mitavan.studentcc.models.MessExpense;

public interface MessExpenseDao {
    m4.e_2 insert(MessExpense messExpense);

    /**
     * Bounds are long values, the same type as MessExpense.date.
     */
    r4.b_2 getBetween(long start, long end);
}
