/*
 * Supplies the SQL that clears every row of calendar_events; the shared base compiles it once, and
 * CalendarEventDaoImpl.deleteAll reuses it through acquire and release.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllCalendarEventsStatement extends SharedSQLiteStatement {
    public DeleteAllCalendarEventsStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM calendar_events";
    }
}
