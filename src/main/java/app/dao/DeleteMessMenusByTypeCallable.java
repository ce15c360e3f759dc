/*
 * Runs MessMenuDaoImpl's deleteByTypeStatement with the single string passed in, bound at index 1.
 * It follows the same order as the other statement callables: c, then B and r, then g, and finally
 * hand-back through d.
 */
package app.dao;

import k0.m_2;
import k0.q_2;
import q0.f_2;

import java.util.concurrent.Callable;

public final class DeleteMessMenusByTypeCallable implements Callable<Void> {
    public final String code;
    public final MessMenuDaoImpl dao;

    public DeleteMessMenusByTypeCallable(MessMenuDaoImpl messMenuDaoImpl, String str) {
        this.dao = messMenuDaoImpl;
        this.code = str;
    }

    @Override
    public Void call() {
        q_2 _stmt = this.dao.deleteByTypeStatement;
        m_2 _db = this.dao.database;
        f_2 _internalStmt = _stmt.a();
        String str = this.code;
        if (str == null) {
            _internalStmt.I(1);
        } else {
            _internalStmt.x(1, str);
        }
        // The outer finally gives the object from a() back to _stmt.d even if execution or the
        // surrounding calls throw.
        try {
            _db.c();
            try {
                _internalStmt.B();
                _db.r();
            } finally {
                _db.g();
            }
        } finally {
            _stmt.d(_internalStmt);
        }
        return null;
    }
}
