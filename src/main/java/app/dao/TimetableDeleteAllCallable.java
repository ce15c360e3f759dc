package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class TimetableDeleteAllCallable implements Callable {
    public final TimetableDaoImpl dao;

    public TimetableDeleteAllCallable(TimetableDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public final Object call() {
        SharedSQLiteStatement statement = this.dao.deleteAllStatement;
        RoomDatabase database = this.dao.database;

        // acquire() is taken before both tries. The outer finally passes the same binder to release() even if
        // executeUpdateDelete(), setTransactionSuccessful() or endTransaction() throws.
        SupportSQLiteStatement statementBinder = statement.acquire();
        try {
            database.beginTransaction();
            try {
                statementBinder.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            statement.release(statementBinder);
        }
        return null;
    }
}
