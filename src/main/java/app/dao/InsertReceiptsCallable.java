package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertReceiptsCallable implements Callable<Void> {
  public final ReceiptDaoImpl dao;

  public final List receipts;

  public InsertReceiptsCallable(ReceiptDaoImpl dao, List receipts) {
    this.dao = dao;
    this.receipts = receipts;
  }

  @Override
  public final Void call() {
    // endTransaction() is in finally and runs whether f() or setTransactionSuccessful() throws; setTransactionSuccessful() runs only after f() returns
    // normally.
    dao.__db.beginTransaction();
    try {
      dao.__insertionAdapterOfReceipt.insert(receipts);
      dao.__db.setTransactionSuccessful();
      return null;
    } finally {
      dao.__db.endTransaction();
    }
  }
}
