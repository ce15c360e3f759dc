/*
 * Exposes inserting and clearing event-hub rows as Completables built with fromCallable, so
 * nothing runs until one is subscribed. The insertion adapter and the shared DELETE statement are
 * built once in the constructor, and each new callable reads them back through this object's
 * public fields.
 */
package app.dao;

import androidx.room.RoomDatabase;
import io.reactivex.rxjava3.core.Completable;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.EventHubEventDao;

import java.util.List;

public final class EventHubEventDaoImpl implements EventHubEventDao {
  public final RoomDatabase __db;

  public final EventHubEventInsertionAdapter __insertionAdapterOfEventHubEvent;

  /**
   * Shared by every deleteAll() call; the clear callable acquires it and gives it back around each
   * run.
   */
  public final ClearEventHubEventsQuery __preparedStmtOfClearQuery;

  /**
   * AppDatabase is held as RoomDatabase, the type every adapter and query here is built with.
   */
  public EventHubEventDaoImpl(AppDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventHubEvent = new EventHubEventInsertionAdapter(__db, 1);
    this.__preparedStmtOfClearQuery = new ClearEventHubEventsQuery(__db);
  }

  @Override
  public final Completable insertAll(final List events) {
    return Completable.fromCallable(new InsertEventHubEventsCallable(this, events));
  }

  @Override
  public final Completable deleteAll() {
    return Completable.fromCallable(new ClearEventHubEventsCallable(this));
  }
}
