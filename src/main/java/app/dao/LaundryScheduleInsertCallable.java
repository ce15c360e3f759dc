package app.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LaundryScheduleInsertCallable implements Callable {
    public final LaundryScheduleDaoImpl dao;
    public final List schedules;

    public LaundryScheduleInsertCallable(LaundryScheduleDaoImpl dao, ArrayList schedules) {
        this.dao = dao;
        this.schedules = schedules;
    }

    @Override
    public final Object call() {
        LaundryScheduleDaoImpl dao = this.dao;
        k0.m_2 database = dao.database;
        database.c();
        try {
            dao.insertAdapter.f(this.schedules);
            database.r();
            // The return inside try still runs g() in finally. If f() throws, r() is skipped and
            // the exception propagates after g().
            return null;
        } finally {
            database.g();
        }
    }
}
