package app.dao;

import java.util.concurrent.Callable;

public final class ClearEventHubEventsCallable implements Callable<Void> {
  public final EventHubEventDaoImpl dao;

  public ClearEventHubEventsCallable(EventHubEventDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Void call() {
    // The statement is taken before c() and handed to d() in the outer finally, after the inner
    // finally has run g().
    final q0.f_2 _stmt = dao.__preparedStmtOfClearQuery.a();
    try {
      dao.__db.c();
      try {
        _stmt.B();
        dao.__db.r();
      } finally {
        dao.__db.g();
      }
    } finally {
      dao.__preparedStmtOfClearQuery.d(_stmt);
    }
    return null;
  }
}
