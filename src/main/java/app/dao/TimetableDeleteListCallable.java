/*
 * Despite its name, this class inserts: it passes the held items to dao.insertAdapter.insert()
 * inside a transaction on dao.database, then returns null.
 */
package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class TimetableDeleteListCallable implements Callable {
  public final TimetableDaoImpl dao;

  public final List items;

  public TimetableDeleteListCallable(TimetableDaoImpl dao, List items) {
    this.dao = dao;
    this.items = items;
  }

  @Override
  public Object call() {
    dao.database.beginTransaction();
    try {
      // Every element in items goes to the adapter in one call, inside a single transaction.
      dao.insertAdapter.insert(items);
      // setTransactionSuccessful() runs only if insert(items) returns normally. endTransaction() runs on every path.
      dao.database.setTransactionSuccessful();
      return null;
    } finally {
      dao.database.endTransaction();
    }
  }
}
