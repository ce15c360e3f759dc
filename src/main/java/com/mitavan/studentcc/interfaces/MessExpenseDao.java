/*
 * Inserts one mess expense at a time and reads those dated between two bounds.
 */
package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.models.MessExpense;

public interface MessExpenseDao {
    Completable insert(MessExpense expense);

    /**
     * The bounds are longs, matching the long date field of MessExpense.
     */
    Single getExpensesBetween(long startDate, long endDate);
}
