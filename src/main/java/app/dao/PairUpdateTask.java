/*
 * Runs MarksDaoImpl's updateCumulativeGradeStatement with two string parameters inside one
 * transaction and returns null. Both values are fixed when the task is constructed and bound on
 * each call().
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class PairUpdateTask implements Callable {
    public final MarksDaoImpl dao;
    public final String first;
    public final String second;

    public PairUpdateTask(MarksDaoImpl marksDaoImpl, String str, String str2) {
        this.dao = marksDaoImpl;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final Object call() {
        final MarksDaoImpl marksDaoImpl = this.dao;
        SharedSQLiteStatement sharedStatement = marksDaoImpl.updateCumulativeGradeStatement;
        RoomDatabase database = marksDaoImpl.database;
        SupportSQLiteStatement acquire = sharedStatement.acquire();
        // first goes to parameter 1 and second to parameter 2. A null string is bound as SQL NULL,
        // so both positions are always bound before execution.
        String str = this.first;
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        String str2 = this.second;
        if (str2 == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str2);
        }
        // The statement is handed back through release() even if executeUpdateDelete() or the calls around it throw.
        try {
            // endTransaction() commits only when setTransactionSuccessful() ran. If
            // executeUpdateDelete() throws, the update is rolled back.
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
