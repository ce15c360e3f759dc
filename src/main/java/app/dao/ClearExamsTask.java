package app.dao;

import java.util.concurrent.Callable;

/**
 * Runs the marks DAO's deleteAllCumulativeMarksStatement once and returns null. d() returns the
 * shared statement even if B() throws.
 */
public final class ClearExamsTask implements Callable {
    public final MarksDaoImpl dao;

    public ClearExamsTask(MarksDaoImpl marksDaoImpl) {
        this.dao = marksDaoImpl;
    }

    @Override
    public final Object call() {
        final MarksDaoImpl marksDaoImpl = this.dao;
        k0.q_2 sharedStatement = marksDaoImpl.deleteAllCumulativeMarksStatement;
        k0.m_2 database = marksDaoImpl.__db;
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
