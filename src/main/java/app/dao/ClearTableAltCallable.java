package app.dao;

import java.util.concurrent.Callable;

public final class ClearTableAltCallable implements Callable<Object> {
    public final ReceiptsDaoImpl database;

    public ClearTableAltCallable(ReceiptsDaoImpl database) {
        this.database = database;
    }

    @Override
    public final Object call() {
        i1.n_2 deletionAdapter = this.database.deletionAdapter;
        i1.j_2 roomDatabase = this.database.database;
        // The statement from a() always goes back through d() in the outer finally, even if c(),
        // t() or r() throws. g() runs first.
        o1.f_2 statement = deletionAdapter.a();
        try {
            roomDatabase.c();
            try {
                statement.t();
                roomDatabase.r();
            } finally {
                roomDatabase.g();
            }
        } finally {
            deletionAdapter.d(statement);
        }
        return null;
    }
}
