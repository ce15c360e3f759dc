/*
 * Sets is_read to 1 on marks of the bound course whose title, score, maxima, weightage and status
 * equal the bound values; IS lets a NULL value match a NULL column, unlike course_id = ?.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MarkMatchingAsReadStatement extends SharedSQLiteStatement {
    public MarkMatchingAsReadStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE marks SET is_read = 1 WHERE course_id = ? AND title IS ? AND score IS ? AND max_score IS ? AND weightage IS ? AND max_weightage IS ? AND status IS ?";
    }
}
