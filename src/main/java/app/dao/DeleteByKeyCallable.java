package app.dao;

import java.util.concurrent.Callable;

import q0.f_2;

public final class DeleteByKeyCallable implements Callable {

  public final LaundryScheduleDaoImpl dao;

  public final String key;

  public DeleteByKeyCallable(LaundryScheduleDaoImpl dao, String key) {
    this.dao = dao;
    this.key = key;
  }

  @Override
  public final Object call() {
    final f_2 _stmt = dao.__deleteByBlockStatement.a();
    if(key == null) {
      _stmt.I(1);
    } else {
      _stmt.x(1, key);
    }
    try {
      dao.__db.c();
      try {
        _stmt.B();
        dao.__db.r();
      } finally {
        dao.__db.g();
      }
    } finally {
      dao.__deleteByBlockStatement.d(_stmt);
    }
    return null;
  }
}
