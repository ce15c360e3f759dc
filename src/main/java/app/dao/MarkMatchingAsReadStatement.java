package app.dao;

/**
 * IS makes each comparison match NULL columns when the argument is null.
 */
public final class MarkMatchingAsReadStatement extends k0.q_2 {
    public MarkMatchingAsReadStatement(k0.m_2 db) {
        super(db);
    }

    @Override
    public final String c() {
        return "UPDATE marks SET is_read = 1 WHERE course_id = ? AND title IS ? AND score IS ? AND max_score IS ? AND weightage IS ? AND max_weightage IS ? AND status IS ?";
    }
}
