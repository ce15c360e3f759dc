/*
 * Offers receipt storage as deferred Rx types. Insert and clear wrap callables that use this
 * object's adapter and shared DELETE statement, and getAll wraps a SELECT whose statement is
 * released by its reading callable.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.ReceiptsDao;

import java.util.List;

public final class ReceiptDaoImpl implements ReceiptsDao {
  public final RoomDatabase __db;

  public final ReceiptInsertionAdapter __insertionAdapterOfReceipt;

  public final ClearReceiptsQuery __preparedStmtOfClearAll;

  public ReceiptDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceipt = new ReceiptInsertionAdapter(__db, 1);
    // Shared across deleteAll calls; the clear callable acquires it and gives it back each time.
    this.__preparedStmtOfClearAll = new ClearReceiptsQuery(__db);
  }

  @Override
  public final Completable insertAll(final List receipts) {
    return Completable.fromCallable(new InsertReceiptsCallable(this, receipts));
  }

  @Override
  public final Completable deleteAll() {
    return Completable.fromCallable(new ClearReceiptsCallable(this));
  }

  @Override
  public final Single getAll() {
    // Newest date first, then the higher number among equal dates: receipts 5 and 7 on one date
    // come out 7, 5. NULL dates count as lowest and sort last.
    final String _sql = "SELECT * FROM receipts ORDER BY date DESC, number DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new GetAllReceiptsCallable(this, _statement));
  }
}
