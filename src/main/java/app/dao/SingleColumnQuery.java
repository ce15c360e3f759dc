package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads only column 0 of each row as text. A SQL NULL stays null in the list, so callers must
 * allow null elements.
 */
public final class SingleColumnQuery implements Callable {
    public final StaffDaoImpl dao;
    public final k0.o_2 statement;

    public SingleColumnQuery(StaffDaoImpl dao, k0.o_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        Cursor c = n0.b_2.b(this.dao.database, this.statement);
        try {
            ArrayList<String> values = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                values.add(c.isNull(0) ? null : c.getString(0));
            }
            return values;
        } finally {
            c.close();
        }
    }

    @Override
    public final void finalize() {
        this.statement.n();
    }
}
