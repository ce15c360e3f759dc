package app.dao;

import java.util.concurrent.Callable;

import q0.f_2;

public final class MarkAllReadCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public MarkAllReadCallable(SpotlightDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Object call() {
    // The outer finally hands the statement to d() even if execution or the inner finally throws.
    final f_2 _stmt = dao.__markAllReadStatement.a();
    try {
      dao.__db.c();
      try {
        _stmt.B();
        dao.__db.r();
      } finally {
        dao.__db.g();
      }
    } finally {
      dao.__markAllReadStatement.d(_stmt);
    }
    return null;
  }
}
