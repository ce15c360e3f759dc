/*
 * Callable that takes a statement from the holder's markReadStatement with a, binds no arguments,
 * and calls t on it between the database's c and r.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class DeleteAllTask implements Callable {
  public final SpotlightDaoImpl holder;

  public DeleteAllTask(SpotlightDaoImpl holder) {
    this.holder = holder;
  }

  @Override
  public final Object call() {
    final i1.n_2 _stmtDeallocate = holder.markReadStatement;
    final i1.j_2 _db = holder.__db;
    final o1.f_2 _stmt = _stmtDeallocate.a();
    try {
      _db.c();
      try {
        _stmt.t();
        _db.r();
        return null;
      } finally {
        // g runs even when t or r throws, and r is skipped if t throws.
        _db.g();
      }
    } finally {
      _stmtDeallocate.d(_stmt);
    }
  }
}
