/*
 * Deletes one course's attendance records using the DAO's shared by-course statement, between the
 * database's beginTransaction(), setTransactionSuccessful() and endTransaction() calls, and hands the statement back with release() afterwards.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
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
        SharedSQLiteStatement deleteStatement = this.dao.deleteByCourseStatement;
        SupportSQLiteStatement statement = deleteStatement.acquire();
        // The course id fills the statement's single ? before beginTransaction() is called. A course with no
        // records deletes nothing and raises no error.
        statement.bindLong(1, this.courseId);
        RoomDatabase database = this.dao.database;

        try {
            database.beginTransaction();

            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Runs after endTransaction() on every path once the try is entered, including when executeUpdateDelete() throws, so
            // the statement from acquire() is handed back.
            deleteStatement.release(statement);
        }

        return null;
    }
}
