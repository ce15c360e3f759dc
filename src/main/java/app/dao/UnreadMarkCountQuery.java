/*
 * Reads one integer from the first column of the first row of a prepared query and returns it,
 * throwing m0.a_2 when that value is absent.
 */
package app.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

public final class UnreadMarkCountQuery implements Callable<Integer> {
    public final k0.o_2 query;
    public final MarksDaoImpl database;

    public UnreadMarkCountQuery(MarksDaoImpl database, k0.o_2 query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public final void finalize() {
        this.query.n();
    }

    @Override
    public final Integer call() {
        Cursor cursor = n0.b_2.b(this.database.database, this.query);

        Integer count;
        try {
            // A missing row or a NULL first column counts as an empty result.
            count = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
            // Throwing instead of returning null means callers always get a non-null Integer. A
            // real count of 0 still passes, because only a missing row or NULL fails. The finally
            // block still closes the cursor after the throw.
            if (count == null) {
                throw new m0.a_2("Query returned empty result set: ".concat(this.query.e()));
            }
        } finally {
            cursor.close();
        }

        return count;
    }
}
