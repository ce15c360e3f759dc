/*
 * Gives Room's shared statement an unfiltered DELETE, so running it empties the exams table of
 * every row.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ClearExamsQuery extends SharedSQLiteStatement {
  @Override
  public final String createQuery() {
    final String _query = "DELETE FROM exams";
    return _query;
  }

  public ClearExamsQuery(RoomDatabase database) {
    super(database);
  }
}
