/*
 * Binds three int values into a statement taken from the owner's holder and runs it inside the
 * database's c()/r()/g() bracket, returning null.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class IntTripleInsertCallable implements Callable<Void> {
    public final AttendanceDaoImpl owner;
    public final int startValue;
    public final int endValue;
    public final int typeValue;

    public IntTripleInsertCallable(AttendanceDaoImpl owner, int startValue, int endValue, int typeValue) {
        this.owner = owner;
        this.startValue = startValue;
        this.endValue = endValue;
        this.typeValue = typeValue;
    }

    @Override
    public Void call() {
        AttendanceDaoImpl ownerRef = owner;
        i1.n_2 stmtHolder = ownerRef.statement;
        i1.j_2 db = ownerRef.database;
        o1.f_2 stmt = stmtHolder.a();
        // Binding indices start at 1, so startValue, endValue and typeValue fill the first, second
        // and third slots in that order.
        stmt.L(1, startValue);
        stmt.L(2, endValue);
        stmt.L(3, typeValue);
        try {
            db.c();
            try {
                stmt.t();
                // r() is reached only when t() completes without throwing, while g() runs either
                // way.
                db.r();
            } finally {
                db.g();
            }
        } finally {
            // The statement goes back through d() even when the bracket throws.
            stmtHolder.d(stmt);
        }
        return null;
    }
}
