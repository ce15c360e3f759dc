/*
 * Supplies the SQL that removes every row from the spotlight table, for use as a Room shared
 * statement.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllSpotlightStatement extends SharedSQLiteStatement {

  public DeleteAllSpotlightStatement(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM spotlight";
  }
}
