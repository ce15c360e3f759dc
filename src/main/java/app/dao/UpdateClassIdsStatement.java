/*
 * Supplies SQL that sets vtop_class_id and semester_id on the courses row with a given id, leaving
 * course_system unchanged.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateClassIdsStatement extends SharedSQLiteStatement {
    public UpdateClassIdsStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "UPDATE courses SET vtop_class_id = ?, semester_id = ? WHERE id = ?";
    }
}
