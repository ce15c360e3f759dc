package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class StaffInsertAllCallable implements Callable {

  public final StaffDaoImpl dao;

  public final List staff;

  public StaffInsertAllCallable(StaffDaoImpl dao, List staff) {
    this.dao = dao;
    this.staff = staff;
  }

  @Override
  public final Object call() {
    // g() is in finally and runs even if f() throws; r() follows only a normal return from f().
    dao.__db.c();
    try {
      dao.__insertionAdapterOfStaff.f(staff);
      dao.__db.r();
    } finally {
      dao.__db.g();
    }
    return null;
  }
}
