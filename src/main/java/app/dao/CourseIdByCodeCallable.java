/*
 * Reads the id from the getCourseIdByCode query and returns it boxed, throwing m0.a_2 when there
 * is nothing to return.
 */
package app.dao;

import android.database.Cursor;

import k0.m_2;
import k0.o_2;

import java.util.concurrent.Callable;

public final class CourseIdByCodeCallable implements Callable<Integer> {
    public final CoursesDaoImpl dao;
    public final o_2 statement;

    public CourseIdByCodeCallable(CoursesDaoImpl dao, o_2 query) {
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public Integer call() {
        Integer num;
        m_2 _db = this.dao.database;
        o_2 _statement = this.statement;
        Cursor _cursor = n0.b_2.b(_db, _statement);
        try {
            // Two cases give null: no row at all, or a row whose id column is NULL. Both reach the
            // throw, so a caller never receives null. Only the first row is examined.
            if (!_cursor.moveToFirst() || _cursor.isNull(0)) {
                num = null;
            } else {
                num = Integer.valueOf(_cursor.getInt(0));
            }
            if (num != null) {
                return num;
            }
            throw new m0.a_2("Query returned empty result set: ".concat(_statement.e()));
        } finally {
            _cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    public void finalize() {
        this.statement.n();
    }
}
