/*
 * Supplies the SQL that empties the staff table, for callers that acquire and release it as a Room
 * shared statement.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllStaffStatement extends SharedSQLiteStatement {

  public DeleteAllStaffStatement(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM staff";
  }
}
