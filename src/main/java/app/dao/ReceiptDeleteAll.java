/*
 * Holds the fixed SQL that empties the receipts table of every row.
 */
package app.dao;

public final class ReceiptDeleteAll extends i1.n_2 {
    public ReceiptDeleteAll(i1.j_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        return "DELETE FROM receipts";
    }
}
