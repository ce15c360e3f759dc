package app.dao;

import java.util.concurrent.Callable;

public final class TimetableDeleteAllCallable implements Callable {
    public final TimetableDaoImpl dao;

    public TimetableDeleteAllCallable(TimetableDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public final Object call() {
        k0.q_2 statement = this.dao.deleteAllStatement;
        k0.m_2 database = this.dao.database;

        // a() is taken before both tries. The outer finally passes the same binder to d() even if
        // B(), r() or g() throws.
        q0.f_2 statementBinder = statement.a();
        try {
            database.c();
            try {
                statementBinder.B();
                database.r();
            } finally {
                database.g();
            }
        } finally {
            statement.d(statementBinder);
        }
        return null;
    }
}
