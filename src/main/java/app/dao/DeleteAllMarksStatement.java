package app.dao;

/**
 * Removes every marks row, since no WHERE clause limits it.
 */
public final class DeleteAllMarksStatement extends k0.q_2 {
    public DeleteAllMarksStatement(k0.m_2 db) {
        super(db);
    }

    @Override
    public final String c() {
        return "DELETE FROM marks";
    }
}
