package app.dao;

public final class AttendanceUpdateStatement extends k0.q_2 {
    public AttendanceUpdateStatement(k0.m_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // Parameter order is total, percentage, then course_id. Every row with that course_id is
        // updated.
        return "UPDATE attendance SET total = ?, percentage = ? WHERE course_id = ?";
    }
}
