/*
 * Deletes one laundry_schedules row for each entity, matching on its id. Room's deletion adapter
 * runs createQuery() and calls bind() for each object it is given.
 */
package app.dao;

import com.mitavan.studentcc.models.LaundrySchedule;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LaundryScheduleDeleteAdapter extends EntityDeletionOrUpdateAdapter {

  public LaundryScheduleDeleteAdapter(RoomDatabase db, int insertionAdapterKey) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM `laundry_schedules` WHERE `id` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Object o) {
    // The cast means any argument that is not a LaundrySchedule throws ClassCastException.
    statement.bindLong(1, ((LaundrySchedule) o).id);
  }
}
