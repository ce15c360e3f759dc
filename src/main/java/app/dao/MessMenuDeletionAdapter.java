/*
 * Deletes one mess_menus row by id. Room prepares the DELETE from createQuery(), and bind() puts
 * the entity's id in the single placeholder.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.MessMenu;

public final class MessMenuDeletionAdapter extends EntityDeletionOrUpdateAdapter {
  public MessMenuDeletionAdapter(RoomDatabase database, int version_) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `mess_menus` WHERE `id` = ?";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object o) {
    statement.bindLong(1, ((MessMenu) o).id);
  }
}
