/*
 * Runs the shared UpdateCourseSystemStatement from CoursesDaoImpl for one course, using the values
 * captured at construction. Parameters are bound in the order of that statement's SQL.
 * vtop_class_id, semester_id and course_system go to indexes 1 to 3, and the course id for the
 * WHERE clause goes to index 4.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class CourseUpdateCallable implements Callable<Void> {
    public final CoursesDaoImpl dao;
    public final int courseId;
    public final String courseSystem;
    public final String semesterId;
    public final String vtopClassId;

    public CourseUpdateCallable(CoursesDaoImpl dao, String vtopClassId, String semesterId, String courseSystem, int courseId) {
        this.dao = dao;
        this.vtopClassId = vtopClassId;
        this.semesterId = semesterId;
        this.courseSystem = courseSystem;
        this.courseId = courseId;
    }

    @Override
    public Void call() {
        SharedSQLiteStatement _stmt = this.dao.updateCourseSystemStatement;
        RoomDatabase _db = this.dao.database;
        // The object returned by acquire() is bound here and handed back through _stmt.d in the outer
        // finally once execution is attempted.
        SupportSQLiteStatement _internalStmt = _stmt.acquire();
        String str = this.vtopClassId;
        if (str == null) {
            _internalStmt.bindNull(1);
        } else {
            _internalStmt.bindString(1, str);
        }
        String str2 = this.semesterId;
        if (str2 == null) {
            _internalStmt.bindNull(2);
        } else {
            _internalStmt.bindString(2, str2);
        }
        String str3 = this.courseSystem;
        if (str3 == null) {
            _internalStmt.bindNull(3);
        } else {
            _internalStmt.bindString(3, str3);
        }
        _internalStmt.bindLong(4, this.courseId);
        try {
            _db.beginTransaction();
            // g sits in its own finally, so it runs after c even when B or r throws. r is reached
            // only when B returns normally.
            try {
                _internalStmt.executeUpdateDelete();
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        } finally {
            _stmt.release(_internalStmt);
        }
        return null;
    }
}
