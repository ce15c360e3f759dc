/*
 * Runs LeaveDaoImpl's deleteAllStatement once inside its own transaction and returns null.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class DeleteStatementTask implements Callable {
    public final LeaveDaoImpl dao;

    public DeleteStatementTask(LeaveDaoImpl leaveDaoImpl) {
        this.dao = leaveDaoImpl;
    }

    @Override
    public final Object call() {
        final LeaveDaoImpl leaveDaoImpl = this.dao;
        SharedSQLiteStatement sharedStatement = leaveDaoImpl.deleteAllStatement;
        RoomDatabase database = leaveDaoImpl.database;
        // The statement is shared through the DAO, so the release() in the outer finally must
        // always pair with this acquire().
        SupportSQLiteStatement acquire = sharedStatement.acquire();
        try {
            // endTransaction() commits only if setTransactionSuccessful() was reached. A failed
            // executeUpdateDelete() is rolled back, and the statement is still released.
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
