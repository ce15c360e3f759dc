/*
 * Inserts Staff entities into the staff table and fails rather than replacing when a row
 * conflicts. bind() maps id, type, key and value to the four placeholders.
 */
package app.dao;

import com.mitavan.studentcc.models.Staff;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StaffInsertAdapter extends EntityInsertionAdapter {

  public StaffInsertAdapter(RoomDatabase db, int insertionAdapterKey) {
    super(db);
  }

  @Override
  public final String createQuery() {
    // nullif(?, 0) sends NULL in place of an id of 0, while a nonzero id such as 5 is inserted as
    // given and aborts the insert if that key already exists.
    return "INSERT OR ABORT INTO `staff` (`id`,`type`,`key`,`value`) VALUES (nullif(?, 0),?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Object o) {
    Staff entity = (Staff) o;
    // Positions 1 to 4 follow the column list in createQuery().
    statement.bindLong(1, entity.id);
    // Each text field binds NULL through bindNull when it is null.
    if(entity.type == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.type);
    }

    if(entity.key == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.key);
    }

    if(entity.value == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.value);
    }
  }
}
