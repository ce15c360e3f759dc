/*
 * Hands a list to the slotInsertionAdapter of a CourseDaoImpl in one call(), bracketed by c() and
 * g() on that DAO's database field; the caller always gets null.
 */
package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class BulkInsertCallable implements Callable {
    public final CourseDaoImpl database;
    public final List items;

    public BulkInsertCallable(CourseDaoImpl courseDaoImpl, List list) {
        this.database = courseDaoImpl;
        this.items = list;
    }

    @Override
    public final Object call() {
        i1.j_2 roomDatabase = this.database.database;
        roomDatabase.c();
        try {
            this.database.slotInsertionAdapter.f(this.items);
            // Reached only if f() returns normally; g() still runs in finally when f() throws.
            roomDatabase.r();
        } finally {
            roomDatabase.g();
        }
        return null;
    }
}
