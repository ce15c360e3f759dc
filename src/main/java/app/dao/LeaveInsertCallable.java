package app.dao;

import androidx.room.RoomDatabase;
import java.util.List;
import java.util.concurrent.Callable;

public final class LeaveInsertCallable implements Callable {
    public final LeaveDaoImpl dao;
    public final List leaves;

    public LeaveInsertCallable(LeaveDaoImpl dao, List leaves) {
        this.dao = dao;
        this.leaves = leaves;
    }

    @Override
    public final Object call() {
        RoomDatabase database = this.dao.database;
        database.beginTransaction();

        try {
            this.dao.insertAdapter.insert(this.leaves);
            database.setTransactionSuccessful();
        } finally {
            // endTransaction() is in finally, so it runs even if f() throws. In that case setTransactionSuccessful() is skipped and
            // the exception propagates.
            database.endTransaction();
        }
        return null;
    }
}
