/*
 * Runs the deleteEstimatedStatement of an AttendanceRecordDaoImpl as a Callable: it acquires that
 * shared statement, executes it inside a transaction and then releases it.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class DeleteStatementTask2 implements Callable<Void> {
    public final AttendanceRecordDaoImpl deleteStatementHolder;

    public DeleteStatementTask2(AttendanceRecordDaoImpl deleteStatementHolder) {
        this.deleteStatementHolder = deleteStatementHolder;
    }

    @Override
    public final Void call() {
        // Acquired before the transaction and released in the outer finally, so the statement goes
        // back even when the update throws; in that case no success mark is set and endTransaction
        // rolls the delete back.
        SupportSQLiteStatement deleteBinder = this.deleteStatementHolder.deleteEstimatedStatement.acquire();
        try {
            this.deleteStatementHolder.database.beginTransaction();
            try {
                deleteBinder.executeUpdateDelete();
                this.deleteStatementHolder.database.setTransactionSuccessful();
            } finally {
                this.deleteStatementHolder.database.endTransaction();
            }
        } finally {
            this.deleteStatementHolder.deleteEstimatedStatement.release(deleteBinder);
        }
        // Callable<Void> needs a return value, and null is the only one.
        return null;
    }
}
