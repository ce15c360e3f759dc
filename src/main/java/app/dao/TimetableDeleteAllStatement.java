/*
 * Shared statement that clears the timetable table; TimetableDeleteAllCallable acquires it and
 * executes it inside a transaction.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class TimetableDeleteAllStatement extends SharedSQLiteStatement {

    public TimetableDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM timetable";
    }
}
