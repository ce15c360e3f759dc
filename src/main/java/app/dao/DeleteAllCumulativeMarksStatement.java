package app.dao;

/**
 * Removes every cumulative_marks row, since no WHERE clause limits it.
 */
public final class DeleteAllCumulativeMarksStatement extends k0.q_2 {
    public DeleteAllCumulativeMarksStatement(k0.m_2 db) {
        super(db);
    }

    @Override
    public final String c() {
        return "DELETE FROM cumulative_marks";
    }
}
