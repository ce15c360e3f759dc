/*
 * Writes MessMenu entities into mess_menus through Room's insertion adapter, binding null strings
 * as SQL NULL.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.MessMenu;

/**
 * Binds MessMenu fields to the insert statement. Placeholder positions 1 to 8 must follow the
 * column order in createQuery().
 */
public final class MessMenuInsertionAdapter extends EntityInsertionAdapter {
  public MessMenuInsertionAdapter(RoomDatabase database, int version_) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR REPLACE overwrites a row whose id already exists, so a MessMenu with id 5 replaces any
    // existing row 5. The nullif(?, 0) stores an id of 0 as NULL, so a MessMenu left at the int
    // default 0 is inserted without using 0 as its key.
    return "INSERT OR REPLACE INTO `mess_menus` (`id`,`mess_type`,`day`,`breakfast`,`lunch`,`snacks`,`dinner`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object o) {
    final MessMenu entity = (MessMenu) o;
    statement.bindLong(1, entity.id);
    if (entity.messType == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.messType);
    }
    if (entity.day == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.day);
    }
    if (entity.breakfast == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.breakfast);
    }
    if (entity.lunch == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.lunch);
    }
    if (entity.snacks == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.snacks);
    }
    if (entity.dinner == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.dinner);
    }
    // lastUpdated is a primitive long and is bound directly with no null case.
    statement.bindLong(8, entity.lastUpdated);
  }
}
