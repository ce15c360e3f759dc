/*
 * Supplies Room's shared statement with an unfiltered DELETE, so running it removes every row from
 * the receipts table.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ClearReceiptsQuery extends SharedSQLiteStatement {
  @Override
  public final String createQuery() {
    final String _query = "DELETE FROM receipts";
    return _query;
  }

  public ClearReceiptsQuery(RoomDatabase database) {
    super(database);
  }
}
