/*
 * Runs the delete-all-staff statement from dao.__deleteAllStaffStatement. The statement executes
 * between __db.c() and __db.g(), and the call returns null.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class StaffDeleteAllCallable implements Callable {
  public final StaffDaoImpl dao;

  public StaffDeleteAllCallable(StaffDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public Object call() {
    final o1.f_2 _stmt = dao.__deleteAllStaffStatement.a();
    try {
      dao.__db.c();
      try {
        // r() is reached only if t() returns normally. g(), and then d(_stmt) in the outer
        // finally, run on every path, so the statement taken from a() is always handed back.
        _stmt.t();
        dao.__db.r();
        return null;
      } finally {
        dao.__db.g();
      }
    } finally {
      dao.__deleteAllStaffStatement.d(_stmt);
    }
  }
}
