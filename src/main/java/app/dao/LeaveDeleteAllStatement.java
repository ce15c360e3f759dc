package app.dao;

public final class LeaveDeleteAllStatement extends k0.q_2 {

    public LeaveDeleteAllStatement(k0.m_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // No WHERE clause, so the whole leave table is emptied.
        return "DELETE FROM leave";
    }
}
