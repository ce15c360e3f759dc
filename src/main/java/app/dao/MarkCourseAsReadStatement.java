/*
 * Holds the UPDATE that flags every unread mark of one course as read, with the course id bound at
 * position 1; rows whose is_read is NULL do not match IS 0 and are left as they are.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MarkCourseAsReadStatement extends SharedSQLiteStatement {
    public MarkCourseAsReadStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE marks SET is_read = 1 WHERE course_id = ? AND is_read IS 0";
    }
}
