/*
 * Passes the whole timetable list to the owner's insertion adapter inside the database's
 * c()/r()/g() bracket.
 */
package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class TimetableReplaceCallable implements Callable<Void> {
    public final ExamsDaoImpl owner;
    public final List timetables;

    public TimetableReplaceCallable(ExamsDaoImpl owner, List timetables) {
        this.owner = owner;
        this.timetables = timetables;
    }

    @Override
    public Void call() {
        ExamsDaoImpl ownerDao = owner;
        i1.j_2 db = ownerDao.database;
        db.c();
        try {
            ownerDao.insertionAdapter.f(timetables);
            // r() is reached only if f() finishes without throwing, while g() in finally runs even
            // when insertion fails.
            db.r();
            return null;
        } finally {
            db.g();
        }
    }
}
