package app.dao;

import java.util.concurrent.Callable;

import q0.f_2;

public final class DeleteAllSpotlightCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public DeleteAllSpotlightCallable(SpotlightDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public final Object call() {
    // The statement goes back through d() in the outer finally, whatever the inner steps throw.
    final f_2 _stmt = dao.__deleteAllSpotlightStatement.a();
    try {
      dao.__db.c();
      try {
        _stmt.B();
        dao.__db.r();
      } finally {
        dao.__db.g();
      }
    } finally {
      dao.__deleteAllSpotlightStatement.d(_stmt);
    }
    return null;
  }
}
