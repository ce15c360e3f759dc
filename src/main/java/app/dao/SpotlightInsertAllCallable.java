package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class SpotlightInsertAllCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public final List spotlight;

  public SpotlightInsertAllCallable(SpotlightDaoImpl dao, List spotlight) {
    this.dao = dao;
    this.spotlight = spotlight;
  }

  @Override
  public final Object call() {
    // endTransaction() sits in finally so it runs even when f() throws; setTransactionSuccessful() is reached only after f() returns
    // normally.
    dao.__db.beginTransaction();
    try {
      dao.__insertionAdapterOfSpotlight.insert(spotlight);
      dao.__db.setTransactionSuccessful();
    } finally {
      dao.__db.endTransaction();
    }
    return null;
  }
}
