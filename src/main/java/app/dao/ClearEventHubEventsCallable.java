package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class ClearEventHubEventsCallable implements Callable<Void> {
  public final EventHubEventDaoImpl dao;

  public ClearEventHubEventsCallable(EventHubEventDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Void call() {
    // The statement is taken before beginTransaction() and handed to release() in the outer finally, after the inner
    // finally has run endTransaction().
    final SupportSQLiteStatement _stmt = dao.__preparedStmtOfClearQuery.acquire();
    try {
      dao.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        dao.__db.setTransactionSuccessful();
      } finally {
        dao.__db.endTransaction();
      }
    } finally {
      dao.__preparedStmtOfClearQuery.release(_stmt);
    }
    return null;
  }
}
