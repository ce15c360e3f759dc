/*
 * Supplies parameterless SQL that deletes every row of the courses table.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CourseDeleteAllStatement extends SharedSQLiteStatement {
    public CourseDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM courses";
    }
}
