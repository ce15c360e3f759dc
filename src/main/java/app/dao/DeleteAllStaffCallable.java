package app.dao;

import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeleteAllStaffCallable implements Callable {

  public final StaffDaoImpl dao;

  public DeleteAllStaffCallable(StaffDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Object call() {
    // The outer finally passes the statement to release() even when execution or the inner finally
    // throws.
    final SupportSQLiteStatement _stmt = dao.__deleteAllStaffStatement.acquire();
    try {
      dao.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        dao.__db.setTransactionSuccessful();
      } finally {
        dao.__db.endTransaction();
      }
    } finally {
      dao.__deleteAllStaffStatement.release(_stmt);
    }
    return null;
  }
}
