package app.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class InsertMessMenusCallable implements Callable<Void> {
  public final MessMenuDaoImpl dao;

  public final List menus;

  public InsertMessMenusCallable(MessMenuDaoImpl dao, ArrayList menus) {
    this.dao = dao;
    this.menus = menus;
  }

  @Override
  public final Void call() {
    // setTransactionSuccessful() runs only after f() returns normally; endTransaction() is in finally and runs whether f() or setTransactionSuccessful()
    // throws or not.
    dao.__db.beginTransaction();
    try {
      dao.__insertionAdapterOfMessMenu.insert(menus);
      dao.__db.setTransactionSuccessful();
      return null;
    } finally {
      dao.__db.endTransaction();
    }
  }
}
