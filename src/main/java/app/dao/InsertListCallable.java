package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertListCallable implements Callable<Object> {
    public final ReceiptsDaoImpl database;
    public final List items;

    public InsertListCallable(ReceiptsDaoImpl database, List items) {
        this.database = database;
        this.items = items;
    }

    @Override
    public Object call() {
        ReceiptsDaoImpl database = this.database;
        i1.j_2 roomDatabase = database.database;
        roomDatabase.c();
        // r() is reached only when f() returns normally, while g() in the finally runs on both
        // success and a thrown exception.
        try {
            database.insertionAdapter.f(this.items);
            roomDatabase.r();
            return null;
        } finally {
            roomDatabase.g();
        }
    }
}
