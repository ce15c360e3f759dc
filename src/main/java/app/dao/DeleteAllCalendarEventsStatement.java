package app.dao;

public final class DeleteAllCalendarEventsStatement extends k0.q_2 {
    public DeleteAllCalendarEventsStatement(k0.m_2 db) {
        super(db);
    }

    @Override
    public final String c() {
        return "DELETE FROM calendar_events";
    }
}
