/*
 * Maps a Course object onto the ten placeholders of an insert into the courses table, passing the
 * constructor's database argument and the number 1 to the superclass. The SQL text comes from c()
 * and the per-row binding from e(), which casts its entity to Course and fills positions 1 to 10
 * in the same order as the column list.
 */
package app.dao;

import com.mitavan.studentcc.models.Course;

public final class CourseInsertionAdapter extends i1.d_2 {
    public CourseInsertionAdapter(i1.j_2 roomDatabase) {
        super(roomDatabase, 1);
    }

    @Override
    public  String c() {
        // INSERT OR ABORT makes SQLite abort the statement on a constraint conflict, such as a
        // duplicate id, instead of replacing or ignoring the row; the column order here fixes the
        // placeholder numbers used in e().
        return "INSERT OR ABORT INTO `courses` (`id`,`code`,`title`,`type`,`credits`,`vtop_class_id`,`semester_id`,`course_system`,`venue`,`faculty`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void e(o1.f_2 supportSQLiteStatement, Object entity) {
        // The cast throws ClassCastException if the entity is anything other than a Course.
        Course obj = (Course) entity;
        // id is bound with no null check, unlike the other nine columns, each of which takes the
        // k0 branch when its field is null.
        supportSQLiteStatement.L(1, obj.id);
        String code = obj.code;
        if (code == null) {
            supportSQLiteStatement.k0(2);
        } else {
            supportSQLiteStatement.p(2, code);
        }
        String title = obj.title;
        if (title == null) {
            supportSQLiteStatement.k0(3);
        } else {
            supportSQLiteStatement.p(3, title);
        }
        String type = obj.type;
        if (type == null) {
            supportSQLiteStatement.k0(4);
        } else {
            supportSQLiteStatement.p(4, type);
        }
        final Double value = obj.credits;
        if (value == null) {
            supportSQLiteStatement.k0(5);
        } else {
            // Here the value comes before the index, while p and L take the index first, so
            // swapping calls between column types needs care.
            supportSQLiteStatement.i0(value, 5);
        }
        String vtopClassId = obj.vtopClassId;
        if (vtopClassId == null) {
            supportSQLiteStatement.k0(6);
        } else {
            supportSQLiteStatement.p(6, vtopClassId);
        }
        String semesterId = obj.semesterId;
        if (semesterId == null) {
            supportSQLiteStatement.k0(7);
        } else {
            supportSQLiteStatement.p(7, semesterId);
        }
        String courseSystem = obj.courseSystem;
        if (courseSystem == null) {
            supportSQLiteStatement.k0(8);
        } else {
            supportSQLiteStatement.p(8, courseSystem);
        }
        String venue = obj.venue;
        if (venue == null) {
            supportSQLiteStatement.k0(9);
        } else {
            supportSQLiteStatement.p(9, venue);
        }
        String faculty = obj.faculty;
        if (faculty == null) {
            supportSQLiteStatement.k0(10);
        } else {
            supportSQLiteStatement.p(10, faculty);
        }
    }
}
