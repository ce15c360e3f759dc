package app.dao;

/**
 * Sets the grade on every row with that course_code, not on just one row.
 */
public final class UpdateCumulativeGradeStatement extends k0.q_2 {
    public UpdateCumulativeGradeStatement(k0.m_2 db) {
        super(db);
    }

    @Override
    public final String c() {
        return "UPDATE cumulative_marks SET grade = ? WHERE course_code = ?";
    }
}
