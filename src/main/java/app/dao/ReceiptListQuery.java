package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ReceiptListQuery implements Callable<List<Receipt>> {
    public final ReceiptsDaoImpl database;
    public final i1.l query;

    public ReceiptListQuery(ReceiptsDaoImpl database, i1.l query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public List<Receipt> call() {
        List<Receipt> list;
        Cursor cursor = l1.b_2.b(database.database, query);
        try {
            int i = l1.a_2.a("number", cursor);
            int i2 = l1.a_2.a("amount", cursor);
            int i3 = l1.a_2.a("date", cursor);
            // Sized to the row count. No rows gives an empty list.
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Receipt receipt = new Receipt();
                // number has no null check. amount and date may come back null.
                receipt.number = cursor.getInt(i);
                receipt.amount = cursor.isNull(i2) ? null : cursor.getDouble(i2);
                receipt.date = cursor.isNull(i3) ? null : cursor.getLong(i3);
                list.add(receipt);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * query.j() runs only when this object is finalized, not after call().
     */
    public void finalize() {
        query.j();
    }
}
