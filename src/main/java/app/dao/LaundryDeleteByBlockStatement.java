package app.dao;

public final class LaundryDeleteByBlockStatement extends k0.q_2 {
    @Override
    public final String c() {
        // Clears one block's schedules. A null block never matches, since = NULL is never true.
        return "DELETE FROM laundry_schedules WHERE block = ?";
    }

    public LaundryDeleteByBlockStatement(k0.m_2 database) {
        super(database);
    }
}
