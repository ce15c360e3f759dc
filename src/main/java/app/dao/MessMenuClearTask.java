package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class MessMenuClearTask implements Callable {
  public final CoursesDaoImpl dao;

  public MessMenuClearTask(CoursesDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public Object call() {
    // The statement is handed back through release(_stmt) in the outer finally, after endTransaction(), even when executeUpdateDelete()
    // throws.
    final SupportSQLiteStatement _stmt = dao.deleteAllCoursesStatement.acquire();
    try {
      dao.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        dao.database.setTransactionSuccessful();
        return null;
      } finally {
        dao.database.endTransaction();
      }
    } finally {
      dao.deleteAllCoursesStatement.release(_stmt);
    }
  }
}
