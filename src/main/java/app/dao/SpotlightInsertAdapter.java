/*
 * Inserts Spotlight entities into the spotlight table and aborts on a constraint conflict. bind()
 * maps each field to the placeholder at the same position in createQuery()'s column list.
 */
package app.dao;

import com.mitavan.studentcc.models.Spotlight;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SpotlightInsertAdapter extends EntityInsertionAdapter {

  public SpotlightInsertAdapter(RoomDatabase db, int insertionAdapterKey) {
    super(db);
  }

  @Override
  public final String createQuery() {
    // With OR ABORT, a row whose key already exists fails the insert instead of replacing it, and
    // nullif(?, 0) sends NULL in place of an id of 0.
    return "INSERT OR ABORT INTO `spotlight` (`id`,`announcement`,`category`,`link`,`is_read`,`signature`) VALUES (nullif(?, 0),?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Object o) {
    Spotlight entity = (Spotlight) o;
    statement.bindLong(1, entity.id);
    if(entity.announcement == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.announcement);
    }

    if(entity.category == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.category);
    }

    if(entity.link == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.link);
    }

    // is_read is stored as 1/0, or NULL when unknown
    final Integer isRead;
    if(entity.isRead == null) {
      isRead = null;
    } else {
      // For example, Boolean.TRUE binds 1 and Boolean.FALSE binds 0.
      isRead = entity.isRead.booleanValue() ? 1 : 0;
    }
    if(isRead == null) {
      statement.bindNull(5);
    } else {
      statement.bindLong(5, isRead.intValue());
    }

    // signature passes through intValue(), so only its int value is stored, and a null signature
    // binds NULL.
    if(entity.signature == null) {
      statement.bindNull(6);
    } else {
      statement.bindLong(6, entity.signature.intValue());
    }
  }
}
