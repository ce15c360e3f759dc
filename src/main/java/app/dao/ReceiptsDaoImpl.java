/*
 * Stores and lists receipts on the same pattern as exams. The insert and the full delete are
 * wrapped as callables in m9.d_2 with the constant 1, and the listing query goes to k1.d_2.b
 * together with this DAO.
 */
package app.dao;

import com.mitavan.studentcc.interfaces.ReceiptsDao;

import java.util.List;

public final class ReceiptsDaoImpl implements ReceiptsDao {
    public final i1.j_2 database;
    public final ReceiptInsertionAdapter insertionAdapter;
    public final ReceiptDeleteAll deletionAdapter;

    public ReceiptsDaoImpl(final i1.j_2 _database) {
        this.database = _database;
        this.insertionAdapter = new ReceiptInsertionAdapter(_database, 1);
        this.deletionAdapter = new ReceiptDeleteAll(_database);
    }

    @Override
    public m9.d_2 insertAll(List receipts) {
        return new m9.d_2(new InsertListCallable(this, receipts), 1);
    }

    @Override
    public q9.a_2 getAllReceipts() {
        // Receipts come newest date first, and within one date the highest number comes first.
        final String _sql = "SELECT * FROM receipts ORDER BY date DESC, number DESC";
        final i1.l _statement = i1.l.g(0, _sql);

        return k1.d_2.b(new ReceiptListQuery(ReceiptsDaoImpl.this, _statement));
    }

    @Override
    public m9.d_2 deleteAll() {
        return new m9.d_2(new ClearTableAltCallable(this), 1);
    }
}
