/*
 * Builds the UPDATE that rewrites every column of one mess_menus row from a MessMenu entity. It
 * finds the row by the entity's own id and fills nine placeholders, the last being the WHERE key.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.MessMenu;

public final class MessMenuUpdateAdapter extends EntityDeletionOrUpdateAdapter {
  @Override
  public final String createQuery() {
    // OR ABORT makes a constraint violation fail the statement. An entity whose id matches no row
    // updates nothing.
    return "UPDATE OR ABORT `mess_menus` SET `id` = ?,`mess_type` = ?,`day` = ?,`breakfast` = ?,`lunch` = ?,`snacks` = ?,`dinner` = ?,`last_updated` = ? WHERE `id` = ?";
  }

  @Override
  public final void bind(final SupportSQLiteStatement statement, final Object item) {
    final MessMenu entity = (MessMenu) item;
    // The id is bound twice, here for SET and again at index 9 for WHERE, so the key is written
    // back unchanged.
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
    // lastUpdated is bound with no null check, as a primitive long.
    statement.bindLong(8, entity.lastUpdated);
    // Index 9 fills the WHERE id placeholder and picks the row to change.
    statement.bindLong(9, entity.id);
  }

  public MessMenuUpdateAdapter(RoomDatabase database, int type) {
    super(database);
  }
}
