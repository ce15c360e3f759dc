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
    // endTransaction() is in finally and runs even if f() throws; setTransactionSuccessful() follows only a normal return from f().
    dao.__db.beginTransaction();
    try {
      dao.__insertionAdapterOfStaff.insert(staff);
      dao.__db.setTransactionSuccessful();
    } finally {
      dao.__db.endTransaction();
    }
    return null;
  }
}
