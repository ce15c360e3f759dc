package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class EventHubInsertAllTask implements Callable {
  public final CoursesDaoImpl dao;

  public final List menus;

  public EventHubInsertAllTask(CoursesDaoImpl dao, List menus) {
    this.dao = dao;
    this.menus = menus;
  }

  @Override
  public Object call() {
    // setTransactionSuccessful() runs only after insert(menus) returns normally; endTransaction() runs in every case, including failure.
    dao.database.beginTransaction();
    try {
      dao.courseInsertAdapter.insert(menus);
      dao.database.setTransactionSuccessful();
      return null;
    } finally {
      dao.database.endTransaction();
    }
  }
}
