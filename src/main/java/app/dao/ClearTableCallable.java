package app.dao;

import java.util.concurrent.Callable;

public final class ClearTableCallable implements Callable<Object> {
    public final ExamsDaoImpl database;

    public ClearTableCallable(ExamsDaoImpl database) {
        this.database = database;
    }

    @Override
    public Object call() {
        i1.n_2 deletionAdapter = this.database.deletionAdapter;
        i1.j_2 roomDatabase = this.database.database;
        // The statement from a() is always handed back to d() in the outer finally, even if c(),
        // t() or r() throws. The inner g() runs before it.
        o1.f_2 statement = deletionAdapter.a();
        try {
            roomDatabase.c();
            try {
                statement.t();
                roomDatabase.r();
            } finally {
                roomDatabase.g();
            }
        } finally {
            deletionAdapter.d(statement);
        }
        return null;
    }
}
