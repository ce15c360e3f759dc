/*
 * Exposes course and slot reads and writes over one database. Write methods wrap a callable in
 * m4.e_2. Read methods build a parameterised o_2 and pass a callable over it to m0.d_2.b. The
 * callables read database and the adapter or statement fields from this object, all of which are
 * set in the constructor.
 */
package app.dao;

import com.mitavan.studentcc.interfaces.CoursesDao;

import java.util.List;

import k0.m_2;
import k0.o_2;

public final class CoursesDaoImpl implements CoursesDao {
    public final CourseDeleteAllStatement deleteAllCoursesStatement;
    public final m_2 database;
    public final SlotInsertAdapter slotInsertAdapter;
    public final UpdateCourseSystemStatement updateCourseSystemStatement;
    public final CourseInsertAdapter courseInsertAdapter;

    public CoursesDaoImpl(m_2 __db) {
        this.database = __db;
        this.courseInsertAdapter = new CourseInsertAdapter(__db, 1);
        this.slotInsertAdapter = new SlotInsertAdapter(__db, 1);
        this.deleteAllCoursesStatement = new CourseDeleteAllStatement(__db);
        new UpdateClassIdsStatement(__db);
        this.updateCourseSystemStatement = new UpdateCourseSystemStatement(__db);
    }

    @Override
    public m4.e_2 insertCourses(List list) {
        return new m4.e_2(new CourseInsertCallable(this, list), 1);
    }

    @Override
    public m4.e_2 deleteAllCourses() {
        return new m4.e_2(new CourseDeleteAllCallable(this), 1);
    }

    @Override
    public r4.b_2 getAllCourses() {
        o_2 _statement = o_2.h(0, "SELECT * FROM courses");
        return m0.d_2.b(new CourseListCallable(this, _statement));
    }

    @Override
    public r4.b_2 getCourseDataByCode(String code) {
        // The LEFT JOINs keep courses that have no slot or attendance row, with NULLs in those
        // columns, and produce one row per matching slot. This column order is what
        // CourseDataListCallable reads by position.
        o_2 _statement = o_2.h(1, "SELECT courses.id AS courseId, title AS courseTitle, type AS courseType, faculty, slot, venue, attended AS attendanceAttended, total AS attendanceTotal, percentage AS attendancePercentage FROM courses LEFT JOIN slots ON slots.course_id = courses.id LEFT JOIN attendance ON attendance.course_id = courses.id WHERE code = ?");
        // A null code is bound with I. In SQL, code = NULL matches no row, so the result is then
        // an empty list.
        if (code == null) {
            _statement.I(1);
        } else {
            _statement.x(1, code);
        }
        return m0.d_2.b(new CourseDataListCallable(this, _statement));
    }

    @Override
    public m4.e_2 insertSlots(List list) {
        return new m4.e_2(new SlotInsertCallable(this, list), 1);
    }

    @Override
    public r4.b_2 getAllSlots() {
        o_2 _statement = o_2.h(0, "SELECT * FROM slots");
        return m0.d_2.b(new SlotListCallable(this, _statement));
    }

    @Override
    public r4.b_2 getCourseDataBySlot(int slot) {
        // The inner JOIN from slots requires the slot to point at an existing course. Otherwise
        // there is no row and SlotCourseDataCallable throws.
        o_2 _statement = o_2.h(1, "SELECT courses.id AS courseId, title AS courseTitle, code AS courseCode, type AS courseType, faculty, slot, venue, attendance.attended AS attendanceAttended, attendance.total AS attendanceTotal, attendance.percentage AS attendancePercentage FROM slots JOIN courses ON courses.id = slots.course_id LEFT JOIN attendance ON attendance.course_id = courses.id WHERE slots.id = ?");
        _statement.l0(1, slot);
        return m0.d_2.b(new SlotCourseDataCallable(this, _statement));
    }

    @Override
    public m4.e_2 updateCourseSystem(int courseId, String vtopClassId, String semesterId, String courseSystem) {
        // Arguments are passed to CourseUpdateCallable in a different order from this signature,
        // with courseId last to match the statement's WHERE parameter.
        return new m4.e_2(new CourseUpdateCallable(this, vtopClassId, semesterId, courseSystem, courseId), 1);
    }

    @Override
    public r4.b_2 getCourseIdByCode(String code) {
        // LIMIT 1 returns a single id even if several courses share a code.
        o_2 _statement = o_2.h(1, "SELECT id FROM courses WHERE code = ? LIMIT 1");
        _statement.x(1, code);
        return m0.d_2.b(new CourseIdByCodeCallable(this, _statement));
    }

    @Override
    public r4.b_2 getDistinctCodes() {
        // The implicit join keeps only courses that have at least one slot. DISTINCT removes
        // repeated codes, and the rows are ordered by slot.
        o_2 _statement = o_2.h(0, "SELECT DISTINCT code FROM courses, slots WHERE slots.course_id = courses.id ORDER BY slot");
        return m0.d_2.b(new CourseCodesCallable(this, _statement));
    }
}
