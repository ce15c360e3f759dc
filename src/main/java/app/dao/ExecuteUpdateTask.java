/*
 * Binds three strings and an int into the dao's shared updateCourseSystemStatement and executes it
 * between database.c() and database.g(), calling database.r() only when execution succeeds. The
 * statement object comes from updateStatement.a() on each call and is always handed back through
 * updateStatement.d, even on failure.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class ExecuteUpdateTask implements Callable {
    public final CourseDaoImpl dao;
    public final String firstValue;
    public final int number;
    public final String secondValue;
    public final String thirdValue;

    public ExecuteUpdateTask(CourseDaoImpl courseDaoImpl, String firstValue, String secondValue, String thirdValue, int number) {
        this.dao = courseDaoImpl;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.number = number;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        CourseDaoImpl courseDaoImpl = this.dao;
        i1.n_2 updateStatement = courseDaoImpl.updateCourseSystemStatement;
        i1.j_2 database = courseDaoImpl.database;
        o1.f_2 statement = updateStatement.a();

        String first = this.firstValue;
        // A null string goes to k0 with only its index instead of p, so any of the first three
        // values may be null.
        if (first == null) {
            statement.k0(1);
        } else {
            statement.p(1, first);
        }

        String second = this.secondValue;
        if (second == null) {
            statement.k0(2);
        } else {
            statement.p(2, second);
        }

        String third = this.thirdValue;
        if (third == null) {
            statement.k0(3);
        } else {
            statement.p(3, third);
        }

        // number is the last constructor argument but binds at index 4, after the three strings;
        // the binding indexes, not the constructor order, place each value.
        statement.L(4, this.number);

        try {
            // c runs before t, and the try blocks guarantee the matching g and d calls once a has
            // handed out the statement.
            database.c();
            try {
                statement.t();
                // r is reached only if t returns without throwing; if t throws, g still runs but r
                // is skipped.
                database.r();
                // The Callable has no result value, so it returns null.
                return null;
            } finally {
                database.g();
            }
        } finally {
            // Outer finally, so the statement goes back to updateStatement.d even when c or g
            // throws.
            updateStatement.d(statement);
        }
    }
}
