/*
 * Supplies a DELETE with one placeholder, which the caller must bind to the mess_type value; only
 * rows whose type matches are removed.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteMessMenusByTypeQuery extends SharedSQLiteStatement {
  @Override
  public final String createQuery() {
    final String _query = "DELETE FROM mess_menus WHERE mess_type = ?";
    return _query;
  }

  public DeleteMessMenusByTypeQuery(RoomDatabase database) {
    super(database);
  }
}
