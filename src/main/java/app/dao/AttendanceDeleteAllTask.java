/*
 * Runs the DAO's shared delete-all statement between the database's beginTransaction(), setTransactionSuccessful() and endTransaction() calls, then
 * hands the statement back with release().
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class AttendanceDeleteAllTask implements Callable<Void> {
    public final AttendanceRecordDaoImpl dao;

    public AttendanceDeleteAllTask(AttendanceRecordDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public final Void call() {
        // Obtained before the outer try, so every statement that acquire() returns reaches release(). That
        // happens after the inner finally has called endTransaction().
        SupportSQLiteStatement statement = this.dao.deleteAllStatement
                .acquire();
        RoomDatabase database = this.dao.database;

        try {
            database.beginTransaction();

            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            this.dao.deleteAllStatement
                    .release(statement);
        }

        return null;
    }
}
