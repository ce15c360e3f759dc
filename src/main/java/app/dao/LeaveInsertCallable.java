package app.dao;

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
        k0.m_2 database = this.dao.database;
        database.c();

        try {
            this.dao.insertAdapter.f(this.leaves);
            database.r();
        } finally {
            // g() is in finally, so it runs even if f() throws. In that case r() is skipped and
            // the exception propagates.
            database.g();
        }
        return null;
    }
}
