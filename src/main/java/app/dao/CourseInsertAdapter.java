/*
 * Supplies the insert SQL for courses and binds one Course into its ten parameters in the order of
 * the column list, writing NULL for any missing text or credits value.
 */
package app.dao;

import k0.d_2;
import k0.m_2;
import q0.f_2;

import com.mitavan.studentcc.models.Course;

public final class CourseInsertAdapter extends d_2 {
    public CourseInsertAdapter(m_2 database, int onConflictMode) {
        super(database, onConflictMode);
    }

    @Override
    public String c() {
        // id is bound as given, with no nullif as in MessExpenseInsertAdapter, so the caller's id
        // is what gets stored. OR ABORT makes a conflicting row fail the statement.
        return "INSERT OR ABORT INTO `courses` (`id`,`code`,`title`,`type`,`credits`,`vtop_class_id`,`semester_id`,`course_system`,`venue`,`faculty`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void e(f_2 _statement, Object _entity) {
        Course _entity2 = (Course) _entity;
        // id is bound as a primitive and every other column goes through a null check, so a Course
        // with only id set inserts a row that is NULL everywhere else.
        _statement.l0(1, _entity2.id);
        if (_entity2.code == null) {
            _statement.I(2);
        } else {
            _statement.x(2, _entity2.code);
        }
        if (_entity2.title == null) {
            _statement.I(3);
        } else {
            _statement.x(3, _entity2.title);
        }
        if (_entity2.type == null) {
            _statement.I(4);
        } else {
            _statement.x(4, _entity2.type);
        }
        if (_entity2.credits == null) {
            _statement.I(5);
        } else {
            // credits is unboxed only after the null check. A takes the value before the index.
            _statement.A(_entity2.credits.doubleValue(), 5);
        }
        if (_entity2.vtopClassId == null) {
            _statement.I(6);
        } else {
            _statement.x(6, _entity2.vtopClassId);
        }
        if (_entity2.semesterId == null) {
            _statement.I(7);
        } else {
            _statement.x(7, _entity2.semesterId);
        }
        if (_entity2.courseSystem == null) {
            _statement.I(8);
        } else {
            _statement.x(8, _entity2.courseSystem);
        }
        if (_entity2.venue == null) {
            _statement.I(9);
        } else {
            _statement.x(9, _entity2.venue);
        }
        if (_entity2.faculty == null) {
            _statement.I(10);
        } else {
            _statement.x(10, _entity2.faculty);
        }
    }
}
