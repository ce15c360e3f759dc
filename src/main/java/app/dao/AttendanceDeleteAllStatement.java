package app.dao;

public final class AttendanceDeleteAllStatement extends k0.q_2 {
    @Override
    public final String c() {
        // There is no WHERE clause, so every attendance row is removed.
        return "DELETE FROM attendance";
    }

    public AttendanceDeleteAllStatement(k0.m_2 database) {
        super(database);
    }
}
