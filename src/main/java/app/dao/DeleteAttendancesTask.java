package app.dao;

import java.util.concurrent.Callable;

/**
 * Runs the attendance DAO's delete-all statement once. The shared statement is returned through
 * d() on every path, including a failure in B().
 */
public final class DeleteAttendancesTask implements Callable {
    public final AttendanceDaoImpl dao;

    public DeleteAttendancesTask(AttendanceDaoImpl attendanceDaoImpl) {
        this.dao = attendanceDaoImpl;
    }

    @Override
    public final Object call() {
        AttendanceDaoImpl attendanceDaoImpl = this.dao;
        k0.q_2 sharedStatement = attendanceDaoImpl.deleteAllStatement;
        k0.m_2 database = attendanceDaoImpl.__db;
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
