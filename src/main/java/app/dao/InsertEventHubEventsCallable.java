package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertEventHubEventsCallable implements Callable<Void> {
  public final EventHubEventDaoImpl dao;

  public final List events;

  public InsertEventHubEventsCallable(EventHubEventDaoImpl dao, List events) {
    this.dao = dao;
    this.events = events;
  }

  @Override
  public final Void call() {
    // setTransactionSuccessful() is reached only if f() returns normally; endTransaction() sits in finally, so it runs even when f()
    // or setTransactionSuccessful() throws.
    dao.__db.beginTransaction();
    try {
      dao.__insertionAdapterOfEventHubEvent.insert(events);
      dao.__db.setTransactionSuccessful();
      return null;
    } finally {
      dao.__db.endTransaction();
    }
  }
}
