package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.EventHubEventDao;

import java.util.List;

public final class EventHubEventDaoImpl implements EventHubEventDao {
  public final k0.m_2 __db;

  public final EventHubEventInsertionAdapter __insertionAdapterOfEventHubEvent;

  public final ClearEventHubEventsQuery __preparedStmtOfClearQuery;

  /**
   * AppDatabase is held as k0.m_2, the type every adapter and query here is built with.
   */
  public EventHubEventDaoImpl(AppDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventHubEvent = new EventHubEventInsertionAdapter(__db, 1);
    this.__preparedStmtOfClearQuery = new ClearEventHubEventsQuery(__db);
  }

  @Override
  public final m4.e_2 insertAll(final List events) {
    // No SQL runs here; the insert happens only when the wrapped callable's call() runs.
    return new m4.e_2(new InsertEventHubEventsCallable(this, events), 1);
  }

  @Override
  public final m4.e_2 deleteAll() {
    return new m4.e_2(new ClearEventHubEventsCallable(this), 1);
  }
}
