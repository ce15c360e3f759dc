/*
 * Inserts a list of attendance records through the DAO's shared insert adapter, between the
 * database's c(), r() and g() calls.
 */
package app.dao;

import androidx.room.RoomDatabase;
import java.util.List;
import java.util.concurrent.Callable;

public final class AttendanceInsertTask implements Callable<Void> {
    public final List records;
    public final AttendanceRecordDaoImpl dao;

    public AttendanceInsertTask(AttendanceRecordDaoImpl dao, List records) {
        this.dao = dao;
        this.records = records;
    }

    @Override
    public final Void call() {
        RoomDatabase database = this.dao.database;
        // c() runs before the try, so g() is reached only after c() returns. r() runs only if f()
        // finishes without throwing, and g() runs on both paths.
        database.beginTransaction();

        try {
            this.dao.insertAdapter.insert(this.records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return null;
    }
}
