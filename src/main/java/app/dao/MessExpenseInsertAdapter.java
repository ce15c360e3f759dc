/*
 * Supplies the insert SQL for mess_expenses and binds one MessExpense into it field by field, in
 * the column order of that SQL.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitavan.studentcc.models.MessExpense;

public final class MessExpenseInsertAdapter extends EntityInsertionAdapter {
    public MessExpenseInsertAdapter(RoomDatabase database, int onConflictMode) {
        super(database);
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL instead of 0. OR ABORT makes a conflicting row
        // fail the statement.
        return "INSERT OR ABORT INTO `mess_expenses` (`id`,`date`,`amount`,`balance_remaining`,`items_summary`,`items_count`,`bill_image_path`,`location`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement _statement, Object _entity) {
        MessExpense _entity2 = (MessExpense) _entity;
        _statement.bindLong(1, _entity2.id);
        _statement.bindLong(2, _entity2.date);
        _statement.bindDouble(3, _entity2.amount);
        _statement.bindDouble(4, _entity2.balanceRemaining);
        if (_entity2.itemsSummary == null) {
            _statement.bindNull(5);
        } else {
            _statement.bindString(5, _entity2.itemsSummary);
        }
        _statement.bindLong(6, _entity2.itemsCount);
        if (_entity2.billImagePath == null) {
            _statement.bindNull(7);
        } else {
            _statement.bindString(7, _entity2.billImagePath);
        }
        if (_entity2.location == null) {
            _statement.bindNull(8);
        } else {
            _statement.bindString(8, _entity2.location);
        }
    }
}
