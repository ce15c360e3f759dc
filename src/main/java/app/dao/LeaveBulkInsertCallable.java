package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class LeaveBulkInsertCallable implements Callable {
    public final LeaveDaoImpl dao;
    public final List leaves;

    public LeaveBulkInsertCallable(LeaveDaoImpl leaveDaoImpl, List list) {
        this.dao = leaveDaoImpl;
        this.leaves = list;
    }

    @Override
    public final Object call() {
        LeaveDaoImpl leaveDaoImpl = this.dao;
        // setTransactionSuccessful() is reached only after the whole list was written, and endTransaction() runs in finally either
        // way. The caller always gets null.
        leaveDaoImpl.database.beginTransaction();
        try {
            leaveDaoImpl.insertAdapter.insert(this.leaves);
            leaveDaoImpl.database.setTransactionSuccessful();
        } finally {
            leaveDaoImpl.database.endTransaction();
        }
        return null;
    }
}
