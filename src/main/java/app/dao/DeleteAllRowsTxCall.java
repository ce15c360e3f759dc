/*
 * Does the same work as the attendance version for MarksDao2's cumulative-marks delete statement,
 * returning null as the Void result once t() and r() have completed.
 */
package app.dao;

import java.util.concurrent.Callable;

public final class DeleteAllRowsTxCall implements Callable<Void> {
    public final MarksDao2 dao;

    public DeleteAllRowsTxCall(MarksDao2 _dao) {
        this.dao = _dao;
    }

    @Override
    public Void call() {
        o1.f_2 _stmt = this.dao.deleteAllCumulativeMarksTxStatement.a();
        try {
            this.dao.database.c();
            try {
                // The nested finally blocks mean g() follows t() even when it throws, and d()
                // always gets the statement back last.
                _stmt.t();
                this.dao.database.r();
                return null;
            } finally {
                this.dao.database.g();
            }
        } finally {
            this.dao.deleteAllCumulativeMarksTxStatement.d(_stmt);
        }
    }
}
