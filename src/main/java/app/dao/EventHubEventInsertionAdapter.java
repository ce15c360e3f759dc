package app.dao;

import com.mitavan.studentcc.models.EventHubEvent;

/**
 * Placeholder positions 1 to 12 must follow the column list in c(); reordering only one side
 * misbinds values.
 */
public final class EventHubEventInsertionAdapter extends k0.d_2 {
  public EventHubEventInsertionAdapter(k0.m_2 database, int version_) {
    super(database, version_);
  }

  @Override
  public String c() {
    // An id of 0 is bound as NULL by nullif, and conflicting rows are replaced rather than
    // rejected.
    return "INSERT OR REPLACE INTO `eventhub_events` (`id`,`title`,`category`,`date`,`venue`,`fee`,`teamSize`,`eventUrl`,`clubName`,`isFeatured`,`lastUpdated`,`isFree`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void e(final q0.f_2 statement, final Object o) {
    final EventHubEvent entity = (EventHubEvent) o;
    statement.l0(1, entity.id);
    if (entity.title == null) {
      statement.I(2);
    } else {
      statement.x(2, entity.title);
    }
    if (entity.category == null) {
      statement.I(3);
    } else {
      statement.x(3, entity.category);
    }
    if (entity.date == null) {
      statement.I(4);
    } else {
      statement.x(4, entity.date);
    }
    if (entity.venue == null) {
      statement.I(5);
    } else {
      statement.x(5, entity.venue);
    }
    if (entity.fee == null) {
      statement.I(6);
    } else {
      statement.x(6, entity.fee);
    }
    if (entity.teamSize == null) {
      statement.I(7);
    } else {
      statement.x(7, entity.teamSize);
    }
    if (entity.eventUrl == null) {
      statement.I(8);
    } else {
      statement.x(8, entity.eventUrl);
    }
    if (entity.clubName == null) {
      statement.I(9);
    } else {
      statement.x(9, entity.clubName);
    }
    final int _tmp;
    // Booleans are stored as integers, with true as 1 and false as 0.
    _tmp = entity.isFeatured ? 1 : 0;
    statement.l0(10, _tmp);
    // lastUpdated is bound as a long, with no null branch.
    statement.l0(11, entity.lastUpdated);
    final int _tmp_1;
    _tmp_1 = entity.isFree ? 1 : 0;
    statement.l0(12, _tmp_1);
  }
}
