/*
 * Callable that binds id at position 1 of a statement from the holder's deleteByCourseStatement,
 * then calls t between the database's c and r and returns null.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class DeleteByIdTask implements Callable {
  public final int id;

  public final AttendanceRecordDaoImpl holder;

  public DeleteByIdTask(AttendanceRecordDaoImpl holder, int id) {
    this.holder = holder;
    this.id = id;
  }

  @Override
  public final Object call() {
    final i1.n_2 _stmtDeallocate = holder.deleteByCourseStatement;
    final i1.j_2 _db = holder.database;
    final o1.f_2 _stmt = _stmtDeallocate.a();
    int _argIndex = 1;
    _stmt.L(_argIndex, id);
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
      // d gets the statement back whether t succeeded or threw.
      _stmtDeallocate.d(_stmt);
    }
  }
}
