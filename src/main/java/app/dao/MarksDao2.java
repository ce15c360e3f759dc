/*
 * Implements MarksDao over one database handle. Read methods build an i1.l from fixed SQL with
 * i1.l.g and pass a query object holding this DAO and that query to k1.d_2.b. Write methods wrap a
 * task object holding this DAO and the caller's arguments in an m9.d_2 with the value 1. The
 * statements and adapters are built once in the constructor and kept in public fields alongside
 * the database handle.
 */
package app.dao;

import com.mitavan.studentcc.interfaces.MarksDao;

import java.util.ArrayList;
import java.util.List;

public final class MarksDao2 implements MarksDao {
    public final i1.j_2 database;
    public final CumulativeClearStatement cumulativeClearStatement;
    public final MarksClearStatement marksClearStatement;
    public final CumulativeGradeStatement cumulativeGradeStatement;
    public final CumulativeMarkInsertAdapter cumulativeMarkInsertAdapter;
    public final MarkReadStatement markReadStatement;
    public final MarkInsertAdapter markInsertAdapter;

    /**
     * Every statement and adapter receives the same handle passed here.
     */
    public MarksDao2(i1.j_2 roomDatabase) {
        this.database = roomDatabase;
        this.markInsertAdapter = new MarkInsertAdapter(roomDatabase);
        this.cumulativeMarkInsertAdapter = new CumulativeMarkInsertAdapter(roomDatabase);
        this.cumulativeGradeStatement = new CumulativeGradeStatement(roomDatabase);
        // created but not kept by this DAO
        new CourseMarksReadStatement(roomDatabase);
        this.markReadStatement = new MarkReadStatement(roomDatabase);
        this.marksClearStatement = new MarksClearStatement(roomDatabase);
        this.cumulativeClearStatement = new CumulativeClearStatement(roomDatabase);
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final q9.a_2 getAllMarks() {
        // The first argument to i1.l.g equals the count of ? placeholders in the SQL: 0 in this
        // and the other parameterless queries, 1 in getCourseMarks.
        i1.l query = i1.l.g(0, "SELECT * FROM marks");
        return k1.d_2.b(new AllMarksQuery(this, query));
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final q9.a_2 countUnread() {
        // is_read IS 0 counts only rows whose is_read is exactly 0; rows with a NULL is_read are
        // not counted as unread.
        i1.l query = i1.l.g(0, "SELECT COUNT(id) FROM marks WHERE is_read IS 0");
        return k1.d_2.b(new UnreadMarksCountQuery(this, query));
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final q9.a_2 getMarkDetails() {
        // Rows come grouped by course title, then by type in descending order, then by mark title
        // within each type.
        i1.l query = i1.l.g(0, "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, type AS courseType, marks.title AS title, score, max_score AS maxScore, weightage, max_weightage AS maxWeightage, average, status, is_read AS isRead FROM marks INNER JOIN courses ON course_id = courses.id ORDER BY courses.title, type DESC, marks.title");
        return k1.d_2.b(new MarkDetailsQuery(this, query));
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final q9.a_2 getCoursesWithUnread() {
        // The CASE yields NULL for read rows and COUNT skips NULLs, so a course with three marks,
        // one unread, gets unreadMarkCount 1. The inner join leaves out courses that have no
        // marks, while a course whose marks are all read appears with 0.
        i1.l query = i1.l.g(0, "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, courses.type AS courseType, courses.credits AS credits, courses.vtop_class_id AS vtopClassId, courses.semester_id AS semesterId, courses.course_system AS courseSystem, COUNT(CASE WHEN is_read IS 0 THEN 1 END) AS unreadMarkCount FROM marks INNER JOIN courses ON course_id = courses.id GROUP BY courses.id");
        return k1.d_2.b(new CoursesWithUnreadQuery(this, query));
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final m9.d_2 insertMarks(ArrayList arrayList) {
        return new m9.d_2(new InsertListTask(this, arrayList), 1);
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final q9.a_2 getCumulativeMarks() {
        i1.l query = i1.l.g(0, "SELECT * FROM cumulative_marks");
        return k1.d_2.b(new CumulativeMarksQuery(this, query));
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final m9.d_2 insertCumulativeMarks(List list) {
        return new m9.d_2(new InsertAllTask(this, list), 1);
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final m9.d_2 updateCumulativeGrade(String str, String str2) {
        // The two strings are passed to the task in swapped order, str2 before str; any change
        // here must match the parameter order of CumulativeGradeUpdateCallable.
        return new m9.d_2(new CumulativeGradeUpdateCallable(this, str2, str), 1);
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final m9.d_2 clearCumulativeMarks() {
        return new m9.d_2(new CumulativeClearCallable(this), 1);
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final q9.a_2 getCourseMarks(int i) {
        i1.l query = i1.l.g(1, "SELECT courses.id AS courseId, courses.code AS courseCode, courses.title AS courseTitle, type AS courseType, marks.title AS title, score, max_score AS maxScore, weightage, max_weightage AS maxWeightage, average, status, is_read AS isRead FROM marks INNER JOIN courses ON course_id = courses.id WHERE course_id = ? ORDER BY type DESC, title");
        // Index 1 refers to the query's only placeholder, course_id = ?, and the value is the
        // course id i.
        query.L(1, i);
        return k1.d_2.b(new CourseMarksQuery(this, query));
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final m9.d_2 markReadByDetails(int i, String str, Double d, Double d2, Double d3, Double d4, String str2) {
        // All seven arguments go to the task in the order received.
        return new m9.d_2(new MarkReadDetailsCallable(this, i, str, d, d2, d3, d4, str2), 1);
    }

    @Override // com.mitavan.studentcc.interfaces.MarksDao
    public final m9.d_2 clearMarks() {
        return new m9.d_2(new DeleteAllRowsTxCall(this), 1);
    }
}
