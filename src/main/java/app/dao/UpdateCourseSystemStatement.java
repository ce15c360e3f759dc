/*
 * Supplies the four-parameter update used by CourseUpdateCallable: three column values at indexes
 * 1 to 3, then the course id for the WHERE clause at index 4.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateCourseSystemStatement extends SharedSQLiteStatement {
    public UpdateCourseSystemStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "UPDATE courses SET vtop_class_id = ?, semester_id = ?, course_system = ? WHERE id = ?";
    }
}
