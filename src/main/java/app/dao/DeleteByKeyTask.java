/*
 * Callable that sets argument 1 of a statement from the holder's deleteByBlockStatement to key,
 * then calls t between the database's c and r and returns null.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class DeleteByKeyTask implements Callable {
  public final String key;

  public final LaundryScheduleDaoImpl holder;

  public DeleteByKeyTask(LaundryScheduleDaoImpl holder, String key) {
    this.holder = holder;
    this.key = key;
  }

  @Override
  public final Object call() {
    final i1.n_2 _stmtDeallocate = holder.deleteByBlockStatement;
    final i1.j_2 _db = holder.database;
    final o1.f_2 _stmt = _stmtDeallocate.a();
    int _argIndex = 1;
    // A null key goes through k0 instead of p, so p is only ever given a non-null string.
    if (key == null) {
      _stmt.k0(_argIndex);
    } else {
      _stmt.p(_argIndex, key);
    }
    try {
      _db.c();
      try {
        _stmt.t();
        _db.r();
        return null;
      } finally {
        _db.g();
      }
    } finally {
      _stmtDeallocate.d(_stmt);
    }
  }
}
