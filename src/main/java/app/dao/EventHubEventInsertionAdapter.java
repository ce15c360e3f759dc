/*
 * Binds one EventHubEvent into Room's insert statement for the eventhub_events table, filling
 * twelve placeholders in the column order of createQuery(). Room's EntityInsertionAdapter calls
 * createQuery() to prepare the statement and bind() once per entity before executing it.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.EventHubEvent;

/**
 * Placeholder positions 1 to 12 must follow the column list in createQuery(); reordering only one side
 * misbinds values.
 */
public final class EventHubEventInsertionAdapter extends EntityInsertionAdapter {
  public EventHubEventInsertionAdapter(RoomDatabase database, int version_) {
    super(database);
  }

  @Override
  public String createQuery() {
    // INSERT OR REPLACE removes any existing row that conflicts on a unique or primary key before
    // inserting. The nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id is still
    // 0 is not stored with id 0.
    return "INSERT OR REPLACE INTO `eventhub_events` (`id`,`title`,`category`,`date`,`venue`,`fee`,`teamSize`,`eventUrl`,`clubName`,`isFeatured`,`lastUpdated`,`isFree`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object o) {
    final EventHubEvent entity = (EventHubEvent) o;
    statement.bindLong(1, entity.id);
    // Each nullable String field goes to SQL NULL when null instead of through bindString. The
    // same pattern repeats for positions 3 to 9.
    if (entity.title == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.title);
    }
    if (entity.category == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.category);
    }
    if (entity.date == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.date);
    }
    if (entity.venue == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.venue);
    }
    if (entity.fee == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.fee);
    }
    if (entity.teamSize == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.teamSize);
    }
    if (entity.eventUrl == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.eventUrl);
    }
    if (entity.clubName == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.clubName);
    }
    final int _tmp;
    // SQLite has no boolean type, so isFeatured and isFree are stored as 1 or 0.
    _tmp = entity.isFeatured ? 1 : 0;
    statement.bindLong(10, _tmp);
    statement.bindLong(11, entity.lastUpdated);
    final int _tmp_1;
    _tmp_1 = entity.isFree ? 1 : 0;
    statement.bindLong(12, _tmp_1);
  }
}
