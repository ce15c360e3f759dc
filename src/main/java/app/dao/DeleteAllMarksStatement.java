/*
 * Holds the DELETE that empties the marks table; MarksDaoImpl keeps one instance, which the shared
 * base compiles once and hands out through acquire and release.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllMarksStatement extends SharedSQLiteStatement {
    public DeleteAllMarksStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM marks";
    }
}
