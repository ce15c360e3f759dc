package app.dao;

public final class TimetableDeleteAllStatement extends k0.q_2 {

    public TimetableDeleteAllStatement(k0.m_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // No WHERE clause, so every timetable row is removed.
        return "DELETE FROM timetable";
    }
}
