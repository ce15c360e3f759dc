/*
 * Writes the whole staffList through the dao's __insertionAdapterOfStaff inside one c/r/g bracket
 * on __db, and returns null.
 */
package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class StaffInsertListTask implements Callable {
    public final StaffDaoImpl dao;
    public final List staffList;

    public StaffInsertListTask(StaffDaoImpl staffDaoImpl, List list) {
        this.dao = staffDaoImpl;
        this.staffList = list;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        StaffDaoImpl staffDaoImpl = this.dao;
        i1.j_2 database = staffDaoImpl.__db;
        // c is called before the try, so the g in finally is reached only after c has returned.
        database.c();
        try {
            // The list is passed in one call to f instead of being inserted item by item.
            staffDaoImpl.__insertionAdapterOfStaff.f(this.staffList);
            // r runs only if f returns without throwing; on an exception it is skipped while g
            // still runs.
            database.r();
        } finally {
            database.g();
        }
        return null;
    }
}
