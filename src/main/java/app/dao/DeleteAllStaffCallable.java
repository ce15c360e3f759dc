package app.dao;

import java.util.concurrent.Callable;

import q0.f_2;

public final class DeleteAllStaffCallable implements Callable {

  public final StaffDaoImpl dao;

  public DeleteAllStaffCallable(StaffDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Object call() {
    // The outer finally passes the statement to d() even when execution or the inner finally
    // throws.
    final f_2 _stmt = dao.__deleteAllStaffStatement.a();
    try {
      dao.__db.c();
      try {
        _stmt.B();
        dao.__db.r();
      } finally {
        dao.__db.g();
      }
    } finally {
      dao.__deleteAllStaffStatement.d(_stmt);
    }
    return null;
  }
}
