/*
 * Inserts a list of attendance records through the DAO's shared insert adapter, between the
 * database's beginTransaction(), setTransactionSuccessful() and endTransaction() calls.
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
        // beginTransaction() runs before the try, so endTransaction() is reached only after beginTransaction() returns. setTransactionSuccessful() runs only if f()
        // finishes without throwing, and endTransaction() runs on both paths.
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
