/*
 * Exposes course and slot reads and writes over one database. Write methods wrap a callable in
 * Completable. Read methods build a parameterised RoomSQLiteQuery and pass a callable over it to RxRoom.b. The
 * callables read database and the adapter or statement fields from this object, all of which are
 * set in the constructor.
 */
package app.dao;

import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.CoursesDao;

import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class CoursesDaoImpl implements CoursesDao {
    public final CourseDeleteAllStatement deleteAllCoursesStatement;
    public final RoomDatabase database;
    public final SlotInsertAdapter slotInsertAdapter;
    public final UpdateCourseSystemStatement updateCourseSystemStatement;
    public final CourseInsertAdapter courseInsertAdapter;

    public CoursesDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.courseInsertAdapter = new CourseInsertAdapter(__db, 1);
        this.slotInsertAdapter = new SlotInsertAdapter(__db, 1);
        this.deleteAllCoursesStatement = new CourseDeleteAllStatement(__db);
        new UpdateClassIdsStatement(__db);
        this.updateCourseSystemStatement = new UpdateCourseSystemStatement(__db);
    }

    @Override
    public Completable insertCourses(List list) {
        return Completable.fromCallable(new EventHubInsertAllTask(this, list));
    }

    @Override
    public Completable deleteAll() {
        return Completable.fromCallable(new MessMenuClearTask(this));
    }

    @Override
    public Single getCourses() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM courses", 0);
        return RxRoom.createSingle(new CourseListCallable(this, _statement));
    }

    @Override
    public Single getByCourseCode(String code) {
        // The LEFT JOINs keep courses that have no slot or attendance row, with NULLs in those
        // columns, and produce one row per matching slot. This column order is what
        // CourseDataListCallable reads by position.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT courses.id AS courseId, title AS courseTitle, type AS courseType, faculty, slot, venue, attended AS attendanceAttended, total AS attendanceTotal, percentage AS attendancePercentage FROM courses LEFT JOIN slots ON slots.course_id = courses.id LEFT JOIN attendance ON attendance.course_id = courses.id WHERE code = ?", 1);
        // A null code is bound with I. In SQL, code = NULL matches no row, so the result is then
        // an empty list.
        if (code == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, code);
        }
        return RxRoom.createSingle(new CourseDataListCallable(this, _statement));
    }

    @Override
    public Completable insertSlots(List list) {
        return Completable.fromCallable(new MessMenuInsertAllTask(this, list));
    }

    @Override
    public Single getAllSlots() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM slots", 0);
        return RxRoom.createSingle(new SlotListCallable(this, _statement));
    }

    @Override
    public Single getCourseDataBySlot(int slot) {
        // The inner JOIN from slots requires the slot to point at an existing course. Otherwise
        // there is no row and SlotCourseDataCallable throws.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT courses.id AS courseId, title AS courseTitle, code AS courseCode, type AS courseType, faculty, slot, venue, attendance.attended AS attendanceAttended, attendance.total AS attendanceTotal, attendance.percentage AS attendancePercentage FROM slots JOIN courses ON courses.id = slots.course_id LEFT JOIN attendance ON attendance.course_id = courses.id WHERE slots.id = ?", 1);
        _statement.bindLong(1, slot);
        return RxRoom.createSingle(new SlotCourseDataCallable(this, _statement));
    }

    @Override
    public Completable updateVtopClassId(int courseId, String vtopClassId, String semesterId, String courseSystem) {
        // Arguments are passed to CourseUpdateCallable in a different order from this signature,
        // with courseId last to match the statement's WHERE parameter.
        return Completable.fromCallable(new CourseUpdateCallable(this, vtopClassId, semesterId, courseSystem, courseId));
    }

    @Override
    public Single getCourseIdByCode(String code) {
        // LIMIT 1 returns a single id even if several courses share a code.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM courses WHERE code = ? LIMIT 1", 1);
        _statement.bindString(1, code);
        return RxRoom.createSingle(new CourseIdByCodeCallable(this, _statement));
    }

    @Override
    public Single getDistinctCodes() {
        // The implicit join keeps only courses that have at least one slot. DISTINCT removes
        // repeated codes, and the rows are ordered by slot.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT code FROM courses, slots WHERE slots.course_id = courses.id ORDER BY slot", 0);
        return RxRoom.createSingle(new CourseCodesCallable(this, _statement));
    }
}
