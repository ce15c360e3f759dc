package app.dao;

import java.util.concurrent.Callable;

/**
 * Runs the marks DAO's deleteAllMarksStatement once and returns null. d() hands the shared
 * statement back whether or not B() throws.
 */
public final class ClearCalendarTask implements Callable {
    public final MarksDaoImpl dao;

    public ClearCalendarTask(MarksDaoImpl marksDaoImpl) {
        this.dao = marksDaoImpl;
    }

    @Override
    public final Object call() {
        final MarksDaoImpl marksDaoImpl = this.dao;
        k0.q_2 sharedStatement = marksDaoImpl.deleteAllMarksStatement;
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
