/*
 * Runs the DAO's shared delete-all statement between the database's c(), r() and g() calls, then
 * hands the statement back with d().
 */
package app.dao;

import java.util.concurrent.Callable;

public final class AttendanceDeleteAllTask implements Callable<Void> {
    public final AttendanceRecordDaoImpl dao;

    public AttendanceDeleteAllTask(AttendanceRecordDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public final Void call() {
        // Obtained before the outer try, so every statement that a() returns reaches d(). That
        // happens after the inner finally has called g().
        q0.f_2 statement = this.dao.deleteAllStatement
                .a();
        k0.m_2 database = this.dao.database;

        try {
            database.c();

            try {
                statement.B();
                database.r();
            } finally {
                database.g();
            }
        } finally {
            this.dao.deleteAllStatement
                    .d(statement);
        }

        return null;
    }
}
