/*
 * Supplies the one SQL text for Room's shared statement: a DELETE with no WHERE clause, so it
 * removes every row in eventhub_events.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ClearEventHubEventsQuery extends SharedSQLiteStatement {
  @Override
  public final String createQuery() {
    final String _query = "DELETE FROM eventhub_events";
    return _query;
  }

  public ClearEventHubEventsQuery(RoomDatabase database) {
    super(database);
  }
}
