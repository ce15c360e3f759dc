package app.dao;

public final class LaundryScheduleDeleteAllStatement extends k0.q_2 {
    @Override
    public final String c() {
        // No WHERE clause, so schedules for every block are removed, not just one.
        return "DELETE FROM laundry_schedules";
    }

    public LaundryScheduleDeleteAllStatement(k0.m_2 roomDatabase) {
        super(roomDatabase);
    }
}
