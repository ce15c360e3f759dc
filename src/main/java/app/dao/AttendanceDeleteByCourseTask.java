/*
 * Deletes one course's attendance records using the DAO's shared by-course statement, between the
 * database's c(), r() and g() calls, and hands the statement back with d() afterwards.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class AttendanceDeleteByCourseTask implements Callable<Void> {
    public final int courseId;
    public final AttendanceRecordDaoImpl dao;

    public AttendanceDeleteByCourseTask(AttendanceRecordDaoImpl dao, int courseId) {
        this.dao = dao;
        this.courseId = courseId;
    }

    @Override
    public final Void call() {
        k0.q_2 deleteStatement = this.dao.deleteByCourseStatement;
        q0.f_2 statement = deleteStatement.a();
        // The course id fills the statement's single ? before c() is called. A course with no
        // records deletes nothing and raises no error.
        statement.l0(1, this.courseId);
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
            // Runs after g() on every path once the try is entered, including when B() throws, so
            // the statement from a() is handed back.
            deleteStatement.d(statement);
        }

        return null;
    }
}
