/*
 * Maps each row of the receipts query into a Receipt, finding columns by name, and closes the
 * cursor in finally. The number is read straight into its field, while amount and date stay null
 * when the column is NULL. The shared statement is returned to Room's pool on finalization.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GetAllReceiptsCallable implements Callable<List<Receipt>> {
  public final ReceiptDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public GetAllReceiptsCallable(ReceiptDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final List<Receipt> call() {
    final Cursor cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      // A missing column throws here before any row is read, rather than failing partway through
      // the mapping.
      final int columnIndexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
      final int columnIndexOfAmount = CursorUtil.getColumnIndexOrThrow(cursor, "amount");
      final int columnIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
      // Presized to the row count; no rows give an empty list.
      final List<Receipt> _result = new ArrayList<Receipt>(cursor.getCount());
      while(cursor.moveToNext()) {
        final Receipt _item = new Receipt();
        _item.number = cursor.getInt(columnIndexOfNumber);
        if (cursor.isNull(columnIndexOfAmount)) {
          _item.amount = null;
        } else {
          // The amount is read as a double.
          _item.amount = cursor.getDouble(columnIndexOfAmount);
        }
        if (cursor.isNull(columnIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = cursor.getLong(columnIndexOfDate);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public final void finalize() {
    // Deferred until finalization so a repeated subscription still has a bound statement to run.
    statement.release();
  }
}
