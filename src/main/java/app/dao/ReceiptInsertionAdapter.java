package app.dao;

import com.mitavan.studentcc.models.Receipt;

public final class ReceiptInsertionAdapter extends k0.d_2 {
  @Override
  public final String c() {
    // number has no nullif, so it is stored as given, including 0.
    return "INSERT OR ABORT INTO `receipts` (`number`,`amount`,`date`) VALUES (?,?,?)";
  }

  @Override
  public final void e(final q0.f_2 statement, final Object item) {
    final Receipt entity = (Receipt) item;
    statement.l0(1, entity.number);
    if (entity.amount == null) {
      statement.I(2);
    } else {
      // Here the value comes first and the index 2 second, the reverse of l0 and I.
      statement.A(entity.amount, 2);
    }
    if (entity.date == null) {
      statement.I(3);
    } else {
      statement.l0(3, entity.date);
    }
  }

  public ReceiptInsertionAdapter(k0.m_2 database, int type) {
    super(database, type);
  }
}
