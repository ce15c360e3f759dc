/*
 * Runs AttendanceDaoImpl's delete-all statement, which empties attendance, inside its own
 * transaction. This is the work behind the Completable that AttendanceDaoImpl.delete returns.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

/**
 * Runs the attendance DAO's delete-all statement once. The shared statement is returned through
 * release() on every path, including a failure in executeUpdateDelete().
 */
public final class DeleteAttendancesTask implements Callable {
    public final AttendanceDaoImpl dao;

    public DeleteAttendancesTask(AttendanceDaoImpl attendanceDaoImpl) {
        this.dao = attendanceDaoImpl;
    }

    @Override
    public final Object call() {
        AttendanceDaoImpl attendanceDaoImpl = this.dao;
        // The same shared statement instance is reused by every delete task from this DAO, which
        // is why release() must follow each acquire().
        SharedSQLiteStatement sharedStatement = attendanceDaoImpl.deleteAllStatement;
        RoomDatabase database = attendanceDaoImpl.__db;
        SupportSQLiteStatement acquire = sharedStatement.acquire();
        try {
            // The delete commits only once setTransactionSuccessful() has run. A throw from
            // executeUpdateDelete() makes endTransaction() roll it back.
            database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                database.setTransactionSuccessful();
                return null;
            } finally {
                database.endTransaction();
            }
        } finally {
            sharedStatement.release(acquire);
        }
    }
}
