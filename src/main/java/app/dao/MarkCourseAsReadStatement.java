package app.dao;

/**
 * Only rows with is_read 0 change; rows whose is_read is NULL stay untouched.
 */
public final class MarkCourseAsReadStatement extends k0.q_2 {
    public MarkCourseAsReadStatement(k0.m_2 db) {
        super(db);
    }

    @Override
    public final String c() {
        return "UPDATE marks SET is_read = 1 WHERE course_id = ? AND is_read IS 0";
    }
}
