/*
 * Binds a LaundrySchedule to an UPDATE that rewrites every column of the row with the same id. The
 * ABORT conflict mode stops the statement on a constraint violation.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.LaundrySchedule;

public final class LaundryScheduleUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `laundry_schedules` SET `id` = ?,`block` = ?,`date` = ?,`room_number` = ?,`last_updated` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        LaundrySchedule entity = (LaundrySchedule) obj;
        statement.bindLong(1, entity.id);
        String block = entity.block;
        // A null text field is stored as SQL NULL, so an update can clear a column.
        if (block == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, block);
        }
        String date = entity.date;
        if (date == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, date);
        }
        String roomNumber = entity.roomNumber;
        if (roomNumber == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, roomNumber);
        }
        statement.bindLong(5, entity.lastUpdated);
        // id is bound twice: at 1 as the new value and at 6 for the WHERE clause, so the row keeps
        // its id. Positions follow the SET list in createQuery().
        statement.bindLong(6, entity.id);
    }

    public LaundryScheduleUpdateAdapter(RoomDatabase database, int i) {
        super(database);
    }
}
