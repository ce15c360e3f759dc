package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class MessMenuInsertAllTask implements Callable {
  public final CoursesDaoImpl dao;

  public final List menus;

  public MessMenuInsertAllTask(CoursesDaoImpl dao, List menus) {
    this.dao = dao;
    this.menus = menus;
  }

  @Override
  public Object call() {
    // setTransactionSuccessful() is reached only if insert(menus) returns normally; endTransaction() runs even when it throws.
    dao.database.beginTransaction();
    try {
      dao.slotInsertAdapter.insert(menus);
      dao.database.setTransactionSuccessful();
      return null;
    } finally {
      dao.database.endTransaction();
    }
  }
}
