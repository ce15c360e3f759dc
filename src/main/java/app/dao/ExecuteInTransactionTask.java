/*
 * Runs the owning DAO's delete statement on its database when called, and always returns null.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class ExecuteInTransactionTask implements Callable {
    public final TimetableDaoImpl owner;

    public ExecuteInTransactionTask(TimetableDaoImpl timetableDao) {
        owner = timetableDao;
    }

    public Object call() {
        i1.n_2 deleteStatement = owner.deleteStatement;
        i1.j_2 roomDatabase = owner.database;

        // The statement is taken once from the owner's delete holder and is passed back to
        // deleteStatement.d() in the outer finally.
        o1.f_2 statement = deleteStatement.a();

        // The statement is released even when the transaction cannot be started.
        try {
            roomDatabase.c();
            try {
                statement.t();
                // r() is reached only when t() returns without throwing, while g() runs in the
                // inner finally whenever c() has returned.
                roomDatabase.r();
            } finally {
                roomDatabase.g();
            }
        } finally {
            deleteStatement.d(statement);
        }
        return null;
    }
}
