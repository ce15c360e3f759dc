/*
 * Executes the DAO's shared deleteAllStatement inside nested try/finally blocks and returns null.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class TimetableClearCallable implements Callable {
    public final AttendanceRecordDaoImpl dao;

    public TimetableClearCallable(AttendanceRecordDaoImpl attendanceRecordDaoImpl) {
        this.dao = attendanceRecordDaoImpl;
    }

    @Override
    public final Object call() {
        o1.f_2 statement = this.dao.deleteAllStatement.a();
        try {
            this.dao.database.c();
            try {
                statement.t();
                // r() is reached only when t() returns normally; g() in the finally runs either
                // way.
                this.dao.database.r();
            } finally {
                this.dao.database.g();
            }
        } finally {
            // The statement obtained from a() is always handed back through d(), even when c(),
            // t() or g() throws.
            this.dao.deleteAllStatement.d(statement);
        }
        return null;
    }
}
