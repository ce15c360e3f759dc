/*
 * Inserts the held list of schedules through the DAO's insertion adapter when called, and returns
 * null.
 */
package app.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class InsertSchedulesTask implements Callable {
    public final List schedules;
    public final LaundryScheduleDaoImpl dao;

    /**
     * The constructor requires an ArrayList even though the field is typed as List.
     */
    public InsertSchedulesTask(LaundryScheduleDaoImpl laundryScheduleDaoImpl, ArrayList list) {
        this.dao = laundryScheduleDaoImpl;
        this.schedules = list;
    }

    public Object call() {
        i1.j_2 roomDatabase = dao.database;
        roomDatabase.c();
        try {
            // r() runs only if f() completes without throwing; g() runs in finally either way.
            dao.scheduleInsertionAdapter.f(this.schedules);
            roomDatabase.r();
        } finally {
            roomDatabase.g();
        }
        return null;
    }
}
