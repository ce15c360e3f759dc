package app.dao;

public final class LeaveDeleteByIdStatement extends k0.q_2 {

    public LeaveDeleteByIdStatement(k0.m_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // Matches on the single bound leave_id. A null argument deletes nothing.
        return "DELETE FROM leave WHERE leave_id = ?";
    }
}
