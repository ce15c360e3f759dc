/*
 * Runs one shared statement from MarksDaoImpl, deleteAllMarksStatement, inside its own
 * transaction. The task is built as a Callable so the caller can run it when the work is needed.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

/**
 * Runs the marks DAO's deleteAllMarksStatement once and returns null. release() hands the shared
 * statement back whether or not executeUpdateDelete() throws.
 */
public final class ClearCalendarTask implements Callable {
    public final MarksDaoImpl dao;

    public ClearCalendarTask(MarksDaoImpl marksDaoImpl) {
        this.dao = marksDaoImpl;
    }

    @Override
    public final Object call() {
        final MarksDaoImpl marksDaoImpl = this.dao;
        // The statement belongs to the DAO and is shared between calls. Every acquire() must be
        // matched by release() so the next caller can get it.
        SharedSQLiteStatement sharedStatement = marksDaoImpl.deleteAllMarksStatement;
        RoomDatabase database = marksDaoImpl.database;
        SupportSQLiteStatement acquire = sharedStatement.acquire();
        try {
            // beginTransaction() sits inside the outer try, so a failure there still releases the
            // statement. endTransaction() commits only if setTransactionSuccessful() was reached;
            // otherwise the delete is rolled back.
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
