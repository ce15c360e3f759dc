package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class TimetableInsertCallable implements Callable {
    public final TimetableDaoImpl dao;
    public final List timetables;

    public TimetableInsertCallable(TimetableDaoImpl dao, List timetables) {
        this.dao = dao;
        this.timetables = timetables;
    }

    @Override
    public final Object call() {
        k0.m_2 database = this.dao.database;
        database.c();

        try {
            this.dao.insertAdapter.f(this.timetables);
            database.r();
        } finally {
            // g() is in finally, so it runs even if f() throws. In that case r() is skipped and
            // the exception propagates.
            database.g();
        }
        return null;
    }
}
