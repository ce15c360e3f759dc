/*
 * Runs the deleteCoursesStatement held by a CourseDaoImpl once: the statement taken from a() has
 * t() called on it between c() and g() on the database field, then goes back to d(); call()
 * returns null.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class DeleteAllMessMenusCallable implements Callable {
    public final CourseDaoImpl database;

    public DeleteAllMessMenusCallable(CourseDaoImpl courseDaoImpl) {
        this.database = courseDaoImpl;
    }

    @Override
    public final Object call() {
        i1.j_2 roomDatabase = this.database.database;
        o1.f_2 acquire = this.database.deleteCoursesStatement.a();
        try {
            roomDatabase.c();
            try {
                acquire.t();
                roomDatabase.r();
            } finally {
                roomDatabase.g();
            }
        } finally {
            // The outer finally returns the statement to d() even when c(), t(), r() or g()
            // throws.
            this.database.deleteCoursesStatement.d(acquire);
        }
        return null;
    }
}
