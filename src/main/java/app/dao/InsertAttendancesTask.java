package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Inserts the whole list through the shared adapter inside one c()/g() pair. r() is reached only
 * if every row went in without throwing.
 */
public final class InsertAttendancesTask implements Callable {
    public final AttendanceDaoImpl dao;
    public final List attendances;

    public InsertAttendancesTask(AttendanceDaoImpl attendanceDaoImpl, List list) {
        this.dao = attendanceDaoImpl;
        this.attendances = list;
    }

    @Override
    public final Object call() {
        AttendanceDaoImpl attendanceDaoImpl = this.dao;
        k0.m_2 database = attendanceDaoImpl.__db;
        database.c();
        try {
            attendanceDaoImpl.__insertionAdapterOfattendance.f(this.attendances);
            database.r();
            return null;
        } finally {
            database.g();
        }
    }
}
