package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class TimetableDeleteListCallable implements Callable {
  public final TimetableDaoImpl dao;

  public final List items;

  public TimetableDeleteListCallable(TimetableDaoImpl dao, List items) {
    this.dao = dao;
    this.items = items;
  }

  @Override
  public Object call() {
    dao.__db.c();
    try {
      dao.__insertionAdapterOfTimetable.f(items);
      // r() runs only if f(items) returns normally. g() runs on every path.
      dao.__db.r();
      return null;
    } finally {
      dao.__db.g();
    }
  }
}
