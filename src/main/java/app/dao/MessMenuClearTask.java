package app.dao;

import java.util.concurrent.Callable;

public final class MessMenuClearTask implements Callable {
  public final CoursesDaoImpl dao;

  public MessMenuClearTask(CoursesDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public Object call() {
    // The statement is handed back through d(_stmt) in the outer finally, after g(), even when B()
    // throws.
    final q0.f_2 _stmt = dao.messMenuClearStatement.a();
    try {
      dao.database.c();
      try {
        _stmt.B();
        dao.database.r();
        return null;
      } finally {
        dao.database.g();
      }
    } finally {
      dao.messMenuClearStatement.d(_stmt);
    }
  }
}
