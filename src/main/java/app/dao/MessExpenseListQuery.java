/*
 * Converts each row of the cursor built from the DAO's database and the held statement into a
 * MessExpense, then returns them as a list. Column indices are resolved by name once, before the
 * loop. id, date, amount, balance_remaining and items_count feed primitive fields with no NULL
 * test. items_summary, bill_image_path and location are checked and kept null when NULL.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.MessExpense;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MessExpenseListQuery implements Callable {
  public final MessExpenseDaoImpl dao;

  public final i1.l _statement;

  public MessExpenseListQuery(MessExpenseDaoImpl dao, i1.l _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  @Override
  public void finalize() {
    _statement.j();
  }

  @Override
  public Object call() {
    // This reader uses dao.database, not a __db field.
    final Cursor _cursor = l1.b_2.b(dao.database, _statement);
    try {
      final int _cursorIndexOfId = l1.a_2.a("id", _cursor);
      final int _cursorIndexOfDate = l1.a_2.a("date", _cursor);
      final int _cursorIndexOfAmount = l1.a_2.a("amount", _cursor);
      final int _cursorIndexOfBalanceRemaining = l1.a_2.a("balance_remaining", _cursor);
      final int _cursorIndexOfItemsSummary = l1.a_2.a("items_summary", _cursor);
      final int _cursorIndexOfItemsCount = l1.a_2.a("items_count", _cursor);
      final int _cursorIndexOfBillImagePath = l1.a_2.a("bill_image_path", _cursor);
      final int _cursorIndexOfLocation = l1.a_2.a("location", _cursor);
      final List<MessExpense> _result = new ArrayList<MessExpense>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessExpense _item;
        _item = new MessExpense();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // date is read as a long, so a large stored value such as a millisecond count keeps its
        // full 64 bits.
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        // amount and balance_remaining are read as doubles, so fractional money values like 12.75
        // keep their fraction.
        _item.amount = _cursor.getDouble(_cursorIndexOfAmount);
        _item.balanceRemaining = _cursor.getDouble(_cursorIndexOfBalanceRemaining);
        if (_cursor.isNull(_cursorIndexOfItemsSummary)) {
          _item.itemsSummary = null;
        } else {
          _item.itemsSummary = _cursor.getString(_cursorIndexOfItemsSummary);
        }
        // items_count is read directly into an int with no NULL test.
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
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed on every path out of the try block.
      _cursor.close();
    }
  }
}
