package app.dao;

import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class MarkAllReadCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public MarkAllReadCallable(SpotlightDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Object call() {
    // The outer finally hands the statement to release() even if execution or the inner finally throws.
    final SupportSQLiteStatement _stmt = dao.__markAllReadStatement.acquire();
    try {
      dao.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        dao.__db.setTransactionSuccessful();
      } finally {
        dao.__db.endTransaction();
      }
    } finally {
      dao.__markAllReadStatement.release(_stmt);
    }
    return null;
  }
}
