/*
 * Supplies the SQL that sets is_read to 1 on every spotlight row whose is_read is 0, and rows
 * where it is NULL are left unchanged.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MarkAllReadStatement extends SharedSQLiteStatement {

  public MarkAllReadStatement(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "UPDATE spotlight SET is_read = 1 WHERE is_read IS 0";
  }
}
