package app.dao;

import java.util.concurrent.Callable;

public final class ClearExamsCallable implements Callable<Void> {
  public final ExamDaoImpl dao;

  public ClearExamsCallable(ExamDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Void call() {
    // The statement is taken before c() and given back to d() in the outer finally, after g() has
    // run.
    final q0.f_2 _stmt = dao.__preparedStmtOfClearAll.a();
    try {
      dao.__db.c();
      try {
        _stmt.B();
        dao.__db.r();
      } finally {
        dao.__db.g();
      }
    } finally {
      dao.__preparedStmtOfClearAll.d(_stmt);
    }
    return null;
  }
}
