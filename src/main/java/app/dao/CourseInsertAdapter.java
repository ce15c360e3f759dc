/*
 * Supplies the insert SQL for courses and binds one Course into its ten parameters in the order of
 * the column list, writing NULL for any missing text or credits value.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitavan.studentcc.models.Course;

public final class CourseInsertAdapter extends EntityInsertionAdapter {
    public CourseInsertAdapter(RoomDatabase database, int onConflictMode) {
        super(database);
    }

    @Override
    public String createQuery() {
        // id is bound as given, with no nullif as in MessExpenseInsertAdapter, so the caller's id
        // is what gets stored. OR ABORT makes a conflicting row fail the statement.
        return "INSERT OR ABORT INTO `courses` (`id`,`code`,`title`,`type`,`credits`,`vtop_class_id`,`semester_id`,`course_system`,`venue`,`faculty`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement _statement, Object _entity) {
        Course _entity2 = (Course) _entity;
        // id is bound as a primitive and every other column goes through a null check, so a Course
        // with only id set inserts a row that is NULL everywhere else.
        _statement.bindLong(1, _entity2.id);
        if (_entity2.code == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, _entity2.code);
        }
        if (_entity2.title == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, _entity2.title);
        }
        if (_entity2.type == null) {
            _statement.bindNull(4);
        } else {
            _statement.bindString(4, _entity2.type);
        }
        if (_entity2.credits == null) {
            _statement.bindNull(5);
        } else {
            // credits is unboxed only after the null check.
            _statement.bindDouble(5, _entity2.credits.doubleValue());
        }
        if (_entity2.vtopClassId == null) {
            _statement.bindNull(6);
        } else {
            _statement.bindString(6, _entity2.vtopClassId);
        }
        if (_entity2.semesterId == null) {
            _statement.bindNull(7);
        } else {
            _statement.bindString(7, _entity2.semesterId);
        }
        if (_entity2.courseSystem == null) {
            _statement.bindNull(8);
        } else {
            _statement.bindString(8, _entity2.courseSystem);
        }
        if (_entity2.venue == null) {
            _statement.bindNull(9);
        } else {
            _statement.bindString(9, _entity2.venue);
        }
        if (_entity2.faculty == null) {
            _statement.bindNull(10);
        } else {
            _statement.bindString(10, _entity2.faculty);
        }
    }
}
