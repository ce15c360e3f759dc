package app.dao;

import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeleteAllSpotlightCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public DeleteAllSpotlightCallable(SpotlightDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Object call() {
    // The statement goes back through release() in the outer finally, whatever the inner steps throw.
    final SupportSQLiteStatement _stmt = dao.__deleteAllSpotlightStatement.acquire();
    try {
      dao.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        dao.__db.setTransactionSuccessful();
      } finally {
        dao.__db.endTransaction();
      }
    } finally {
      dao.__deleteAllSpotlightStatement.release(_stmt);
    }
    return null;
  }
}
