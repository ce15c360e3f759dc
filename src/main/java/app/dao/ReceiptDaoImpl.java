package app.dao;

import com.mitavan.studentcc.interfaces.ReceiptsDao;

import java.util.List;

public final class ReceiptDaoImpl implements ReceiptsDao {
  public final k0.m_2 __db;

  public final ReceiptInsertionAdapter __insertionAdapterOfReceipt;

  public final ClearReceiptsQuery __preparedStmtOfClearAll;

  public ReceiptDaoImpl(k0.m_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceipt = new ReceiptInsertionAdapter(__db, 1);
    this.__preparedStmtOfClearAll = new ClearReceiptsQuery(__db);
  }

  @Override
  public final m4.e_2 insertAll(final List receipts) {
    return new m4.e_2(new InsertReceiptsCallable(this, receipts), 1);
  }

  @Override
  public final m4.e_2 deleteAll() {
    return new m4.e_2(new ClearReceiptsCallable(this), 1);
  }

  @Override
  public final r4.b_2 getAll() {
    // Newest date first, ties broken by the higher number. SQLite treats NULL as the smallest
    // value, so rows with a NULL date come last.
    final String _sql = "SELECT * FROM receipts ORDER BY date DESC, number DESC";
    final k0.o_2 _statement = k0.o_2.h(0, _sql);
    return m0.d_2.b(new GetAllReceiptsCallable(this, _statement));
  }
}
