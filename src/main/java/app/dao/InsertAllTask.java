/*
 * Callable that passes the whole items list to the dao's markInsertAdapter through f inside one c
 * and r bracket, with g in finally, and returns null.
 */
package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertAllTask implements Callable {
  public final List items;

  public final MarksDaoImpl dao;

  public InsertAllTask(MarksDaoImpl dao, List items) {
    this.dao = dao;
    this.items = items;
  }

  @Override
  public final Object call() {
    final i1.j_2 _db = dao.database;
    _db.c();
    try {
      dao.markInsertAdapter.f(items);
      _db.r();
      return null;
    } finally {
      _db.g();
    }
  }
}
