/*
 * Hands Room's shared statement an unfiltered DELETE, so running it removes every row from the
 * mess_menus table.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ClearMessMenusQuery extends SharedSQLiteStatement {
  @Override
  public final String createQuery() {
    final String _query = "DELETE FROM mess_menus";
    return _query;
  }

  public ClearMessMenusQuery(RoomDatabase database) {
    super(database);
  }
}
