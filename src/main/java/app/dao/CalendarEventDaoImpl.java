package app.dao;

import com.mitavan.studentcc.interfaces.CalendarEventDao;
import com.mitavan.studentcc.models.CalendarEvent;

import java.util.List;

/**
 * Writes here run directly on the calling thread. MarksDaoImpl instead wraps its writes in tasks.
 */
public final class CalendarEventDaoImpl implements CalendarEventDao {

    public final k0.m_2 database;

    public final CalendarEventInsertAdapter insertAdapter;

    public final DeleteAllCalendarEventsStatement deleteAllStatement;

    public CalendarEventDaoImpl(final k0.m_2 __db) {
        this.database = __db;
        this.insertAdapter = new CalendarEventInsertAdapter(__db, 1);
        this.deleteAllStatement = new DeleteAllCalendarEventsStatement(__db);
    }

    @Override
    public final void insertEvents(final List<CalendarEvent> events) {
        // b and c run before the try, so if either throws, g is never called.
        this.database.b();
        this.database.c();
        try {
            this.insertAdapter.f(events);
            this.database.r();
        } finally {
            // g runs whether or not r was reached, including when f throws partway through the
            // list.
            this.database.g();
        }
    }

    @Override
    public final void deleteAllEvents() {
        this.database.b();
        final q0.f_2 _stmt = this.deleteAllStatement.a();
        try {
            this.database.c();
            try {
                _stmt.B();
                this.database.r();
            } finally {
                this.database.g();
            }
        } finally {
            // d returns the statement even when c, B, r or g throws.
            this.deleteAllStatement.d(_stmt);
        }
    }

    @Override
    public final r4.b_2 getAll() {
        final String _sql = "SELECT * FROM calendar_events ORDER BY date";
        final k0.o_2 _statement = k0.o_2.h(0, _sql);
        return m0.d_2.b(new CalendarEventQuery(this, _statement));
    }
}
