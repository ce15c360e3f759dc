/*
 * Supplies the insert SQL for mess_expenses and binds one MessExpense into it field by field, in
 * the column order of that SQL.
 */
package app.dao;

import k0.d_2;
import k0.m_2;
import q0.f_2;

import com.mitavan.studentcc.models.MessExpense;

public final class MessExpenseInsertAdapter extends d_2 {
    public MessExpenseInsertAdapter(m_2 database, int onConflictMode) {
        super(database, onConflictMode);
    }

    @Override
    public String c() {
        // nullif(?, 0) sends an id of 0 as NULL instead of 0. OR ABORT makes a conflicting row
        // fail the statement.
        return "INSERT OR ABORT INTO `mess_expenses` (`id`,`date`,`amount`,`balance_remaining`,`items_summary`,`items_count`,`bill_image_path`,`location`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public void e(f_2 _statement, Object _entity) {
        MessExpense _entity2 = (MessExpense) _entity;
        _statement.l0(1, _entity2.id);
        _statement.l0(2, _entity2.date);
        // A takes the value before the index, the reverse of l0 and x, so amount goes to index 3
        // and balanceRemaining to index 4.
        _statement.A(_entity2.amount, 3);
        _statement.A(_entity2.balanceRemaining, 4);
        if (_entity2.itemsSummary == null) {
            _statement.I(5);
        } else {
            _statement.x(5, _entity2.itemsSummary);
        }
        _statement.l0(6, _entity2.itemsCount);
        if (_entity2.billImagePath == null) {
            _statement.I(7);
        } else {
            _statement.x(7, _entity2.billImagePath);
        }
        if (_entity2.location == null) {
            _statement.I(8);
        } else {
            _statement.x(8, _entity2.location);
        }
    }
}
