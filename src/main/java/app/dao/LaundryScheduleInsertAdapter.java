/*
 * Writes laundry schedule entities into laundry_schedules and replaces any existing row that
 * conflicts. bind() fills the five placeholders in the column order of createQuery().
 */
package app.dao;

import com.mitavan.studentcc.models.LaundrySchedule;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LaundryScheduleInsertAdapter extends EntityInsertionAdapter {

  public LaundryScheduleInsertAdapter(RoomDatabase db, int insertionAdapterKey) {
    super(db);
  }

  @Override
  public final String createQuery() {
    // nullif(?, 0) sends NULL instead of an id of 0, while a nonzero id such as 7 is written as
    // given and, with OR REPLACE, overwrites a conflicting row.
    return "INSERT OR REPLACE INTO `laundry_schedules` (`id`,`block`,`date`,`room_number`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Object o) {
    LaundrySchedule entity = (LaundrySchedule) o;
    statement.bindLong(1, entity.id);
    // The three text fields bind NULL when they are null, and the id and lastUpdated are bound
    // with bindLong without any null check.
    if(entity.block == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.block);
    }

    if(entity.date == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.date);
    }

    if(entity.roomNumber == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.roomNumber);
    }

    statement.bindLong(5, entity.lastUpdated);
  }
}
