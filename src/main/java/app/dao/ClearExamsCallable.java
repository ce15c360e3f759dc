package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class ClearExamsCallable implements Callable<Void> {
  public final ExamDaoImpl dao;

  public ClearExamsCallable(ExamDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Void call() {
    // The statement is taken before beginTransaction() and given back to release() in the outer finally, after endTransaction() has
    // run.
    final SupportSQLiteStatement _stmt = dao.__preparedStmtOfClearAll.acquire();
    try {
      dao.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        dao.__db.setTransactionSuccessful();
      } finally {
        dao.__db.endTransaction();
      }
    } finally {
      dao.__preparedStmtOfClearAll.release(_stmt);
    }
    return null;
  }
}
