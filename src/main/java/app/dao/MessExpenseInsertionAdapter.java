/*
 * Gives its i1.d_2 base an insert into mess_expenses and binds the eight MessExpense fields to
 * indexes 1 to 8 in the same order as the column list.
 */
package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.MessExpense;

public final class MessExpenseInsertionAdapter extends i1.d_2 {
    public MessExpenseInsertionAdapter(AppDatabase database) {
        super(database, 1);
    }

    @Override
    public final String c() {
        // INSERT OR ABORT makes a conflicting row fail the statement rather than replace the old
        // one; nullif(?, 0) sends an id of 0 as NULL.
        return "INSERT OR ABORT INTO `mess_expenses` (`id`,`date`,`amount`,`balance_remaining`,`items_summary`,`items_count`,`bill_image_path`,`location`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public final void e(o1.f_2 stmt, Object item) {
        MessExpense entity = (MessExpense) item;
        stmt.L(1, entity.id);
        stmt.L(2, entity.date);
        // i0 takes the value first and the index second, the reverse of L and p.
        stmt.i0(entity.amount, 3);
        stmt.i0(entity.balanceRemaining, 4);
        // Only itemsSummary, billImagePath and location are null-checked; the other fields are
        // bound directly.
        if (entity.itemsSummary == null) {
            stmt.k0(5);
        } else {
            stmt.p(5, entity.itemsSummary);
        }
        stmt.L(6, entity.itemsCount);
        if (entity.billImagePath == null) {
            stmt.k0(7);
        } else {
            stmt.p(7, entity.billImagePath);
        }
        if (entity.location == null) {
            stmt.k0(8);
        } else {
            stmt.p(8, entity.location);
        }
    }
}
