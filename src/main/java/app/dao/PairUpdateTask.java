package app.dao;

import java.util.concurrent.Callable;

/**
 * Binds two strings to the marks DAO's shared statement and runs it once. A null argument is bound
 * as SQL NULL, not as text.
 */
public final class PairUpdateTask implements Callable {
    public final MarksDaoImpl dao;
    public final String first;
    public final String second;

    public PairUpdateTask(MarksDaoImpl marksDaoImpl, String str, String str2) {
        this.dao = marksDaoImpl;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final Object call() {
        final MarksDaoImpl marksDaoImpl = this.dao;
        k0.q_2 sharedStatement = marksDaoImpl.updateCumulativeGradeStatement;
        k0.m_2 database = marksDaoImpl.__db;
        q0.f_2 acquire = sharedStatement.a();
        String str = this.first;
        if (str == null) {
            acquire.I(1);
        } else {
            acquire.x(1, str);
        }
        String str2 = this.second;
        if (str2 == null) {
            acquire.I(2);
        } else {
            acquire.x(2, str2);
        }
        // The statement is handed back through d() even if B() or the calls around it throw.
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
