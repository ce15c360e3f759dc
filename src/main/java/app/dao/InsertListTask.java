/*
 * Callable that hands items, given as an ArrayList, to the dao's cumulativeInsertAdapter via f
 * between the database's c and r. If f throws, r is skipped but g in finally still runs.
 */
package app.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class InsertListTask implements Callable {
  public final List items;

  public final MarksDaoImpl dao;

  public InsertListTask(MarksDaoImpl dao, ArrayList items) {
    this.dao = dao;
    this.items = items;
  }

  @Override
  public final Object call() {
    final i1.j_2 _db = dao.database;
    _db.c();
    try {
      dao.cumulativeInsertAdapter.f(items);
      _db.r();
      return null;
    } finally {
      _db.g();
    }
  }
}
