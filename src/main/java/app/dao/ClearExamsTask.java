/*
 * Runs MarksDaoImpl's deleteAllCumulativeMarksStatement once inside its own transaction, as a
 * Callable the caller runs when the work is needed.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

/**
 * Runs the marks DAO's deleteAllCumulativeMarksStatement once and returns null. release() returns the
 * shared statement even if executeUpdateDelete() throws.
 */
public final class ClearExamsTask implements Callable {
    public final MarksDaoImpl dao;

    public ClearExamsTask(MarksDaoImpl marksDaoImpl) {
        this.dao = marksDaoImpl;
    }

    @Override
    public final Object call() {
        final MarksDaoImpl marksDaoImpl = this.dao;
        // The statement is owned by the DAO and shared. The acquire() below must be matched by the
        // release() in the outer finally so the statement can be used again.
        SharedSQLiteStatement sharedStatement = marksDaoImpl.deleteAllCumulativeMarksStatement;
        RoomDatabase database = marksDaoImpl.database;
        SupportSQLiteStatement acquire = sharedStatement.acquire();
        try {
            // If executeUpdateDelete() throws, setTransactionSuccessful() is skipped, so
            // endTransaction() rolls the delete back. The outer finally then still returns the
            // statement.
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
