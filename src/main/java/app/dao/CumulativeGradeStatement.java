/*
 * Supplies SQL that sets grade on cumulative_marks rows matching a course code; the grade
 * placeholder comes first and the code second.
 */
package app.dao;

public final class CumulativeGradeStatement extends i1.n_2 {
    public CumulativeGradeStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "UPDATE cumulative_marks SET grade = ? WHERE course_code = ?";
    }
}
