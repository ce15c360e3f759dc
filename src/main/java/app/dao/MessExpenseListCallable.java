/*
 * Maps every row of the getExpensesBetween query to a MessExpense, keeping the cursor's order,
 * which is newest date first. Column positions are looked up by name from the SELECT * result
 * once, before the loop. The cursor is closed in finally.
 */
package app.dao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.mitavan.studentcc.models.MessExpense;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MessExpenseListCallable implements Callable<List<MessExpense>> {
    public final MessExpenseDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public MessExpenseListCallable(MessExpenseDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public List<MessExpense> call() {
        Cursor _cursor = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            // Resolving by name means the table's column order can change without breaking these
            // reads, as long as the column names stay the same.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
            int _cursorIndexOfBalanceRemaining = CursorUtil.getColumnIndexOrThrow(_cursor, "balance_remaining");
            int _cursorIndexOfItemsSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "items_summary");
            int _cursorIndexOfItemsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "items_count");
            int _cursorIndexOfBillImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_image_path");
            int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            // A range that matches nothing never enters the loop and returns an empty list.
            ArrayList arrayList = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                MessExpense _item = new MessExpense();
                // id, date, amount, balanceRemaining and itemsCount are read straight into
                // primitive fields with no NULL check. Only the three text fields can come back
                // null.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _item.amount = _cursor.getDouble(_cursorIndexOfAmount);
                _item.balanceRemaining = _cursor.getDouble(_cursorIndexOfBalanceRemaining);
                if (_cursor.isNull(_cursorIndexOfItemsSummary)) {
                    _item.itemsSummary = null;
                } else {
                    _item.itemsSummary = _cursor.getString(_cursorIndexOfItemsSummary);
                }
                _item.itemsCount = _cursor.getInt(_cursorIndexOfItemsCount);
                if (_cursor.isNull(_cursorIndexOfBillImagePath)) {
                    _item.billImagePath = null;
                } else {
                    _item.billImagePath = _cursor.getString(_cursorIndexOfBillImagePath);
                }
                if (_cursor.isNull(_cursorIndexOfLocation)) {
                    _item.location = null;
                } else {
                    _item.location = _cursor.getString(_cursorIndexOfLocation);
                }
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            _cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    public void finalize() {
        this.statement.release();
    }
}
