/*
 * Runs MessMenuDaoImpl's deleteByTypeStatement with the single string passed in, bound at index 1.
 * It follows the same order as the other statement callables: c, then B and r, then g, and finally
 * hand-back through d.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteMessMenusByTypeCallable implements Callable<Void> {
    public final String code;
    public final MessMenuDaoImpl dao;

    public DeleteMessMenusByTypeCallable(MessMenuDaoImpl messMenuDaoImpl, String str) {
        this.dao = messMenuDaoImpl;
        this.code = str;
    }

    @Override
    public Void call() {
        SharedSQLiteStatement _stmt = this.dao.__preparedStmtOfDeleteByType;
        RoomDatabase _db = this.dao.__db;
        SupportSQLiteStatement _internalStmt = _stmt.acquire();
        String str = this.code;
        if (str == null) {
            _internalStmt.bindNull(1);
        } else {
            _internalStmt.bindString(1, str);
        }
        // The outer finally gives the object from acquire() back to _stmt.d even if execution or the
        // surrounding calls throw.
        try {
            _db.beginTransaction();
            try {
                _internalStmt.executeUpdateDelete();
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        } finally {
            _stmt.release(_internalStmt);
        }
        return null;
    }
}
