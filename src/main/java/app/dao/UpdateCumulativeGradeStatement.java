/*
 * Holds the UPDATE that sets the grade of every cumulative_marks row with a given course code;
 * grade binds at position 1 and course_code at 2, and no row changes when the code matches none.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateCumulativeGradeStatement extends SharedSQLiteStatement {
    public UpdateCumulativeGradeStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE cumulative_marks SET grade = ? WHERE course_code = ?";
    }
}
