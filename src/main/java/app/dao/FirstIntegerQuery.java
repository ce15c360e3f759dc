package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class FirstIntegerQuery implements Callable<Integer> {
    public final MarksDaoImpl database;
    public final i1.l query;

    public FirstIntegerQuery(MarksDaoImpl database, i1.l query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public Integer call() {
        Cursor cursor = l1.b_2.b(database.database, query);
        try {
            Integer result = null;
            // A NULL in the first column is treated like no row. Both cases throw with query.e()
            // instead of returning null.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                result = cursor.getInt(0);
            }
            if (result == null) {
                throw new k1.a_2("Query returned empty result set: "+query.e());
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * query.j() runs only on finalization, not after call().
     */
    public void finalize() {
        this.query.j();
    }
}
