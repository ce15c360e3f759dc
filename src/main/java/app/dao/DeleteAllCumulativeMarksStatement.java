/*
 * Holds the DELETE that removes every row of cumulative_marks; MarksDaoImpl keeps one instance,
 * compiled once and reused through acquire and release.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllCumulativeMarksStatement extends SharedSQLiteStatement {
    public DeleteAllCumulativeMarksStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM cumulative_marks";
    }
}
