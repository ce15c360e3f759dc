package app.dao;

import java.util.concurrent.Callable;

/**
 * Runs the leave DAO's shared delete-all statement once and returns null. The statement comes from
 * the DAO and is not built per call.
 */
public final class DeleteStatementTask implements Callable {
    public final LeaveDaoImpl dao;

    public DeleteStatementTask(LeaveDaoImpl leaveDaoImpl) {
        this.dao = leaveDaoImpl;
    }

    @Override
    public final Object call() {
        final LeaveDaoImpl leaveDaoImpl = this.dao;
        k0.q_2 sharedStatement = leaveDaoImpl.deleteAllStatement;
        k0.m_2 database = leaveDaoImpl.__db;
        q0.f_2 acquire = sharedStatement.a();
        try {
            database.c();
            try {
                acquire.B();
                database.r();
                return null;
            } finally {
                database.g();
            }
        } finally {
            sharedStatement.d(acquire);
        }
    }
}
