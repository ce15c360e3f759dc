/*
 * Binds a Receipt to the three-column INSERT in column order. The number is bound as is, while
 * amount and date fall back to NULL when absent.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.Receipt;

public final class ReceiptInsertionAdapter extends EntityInsertionAdapter {
  @Override
  public final String createQuery() {
    // OR ABORT fails the statement on a constraint violation.
    return "INSERT OR ABORT INTO `receipts` (`number`,`amount`,`date`) VALUES (?,?,?)";
  }

  @Override
  public final void bind(final SupportSQLiteStatement statement, final Object item) {
    final Receipt entity = (Receipt) item;
    // The number is bound without a null check.
    statement.bindLong(1, entity.number);
    if (entity.amount == null) {
      statement.bindNull(2);
    } else {
      // Here the value comes first and the index 2 second, the reverse of bindLong and I.
      statement.bindDouble(2, entity.amount);
    }
    if (entity.date == null) {
      statement.bindNull(3);
    } else {
      // The date is bound as a long.
      statement.bindLong(3, entity.date);
    }
  }

  public ReceiptInsertionAdapter(RoomDatabase database, int type) {
    super(database);
  }
}
