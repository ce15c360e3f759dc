package app.dao;

import com.mitavan.studentcc.interfaces.LeaveDao;

import java.util.List;

/**
 * DAO implementation for Leave operations.
 */
public final class LeaveDaoImpl implements LeaveDao {
    public final k0.m_2 database;
    public final LeaveInsertAdapter insertAdapter;
    public final LeaveDeleteAllStatement deleteAllStatement;

    public LeaveDaoImpl(k0.m_2 database) {
        this.database = database;
        insertAdapter = new LeaveInsertAdapter(database, 1);
        new LeaveUpdateAdapter(database, 0);
        new LeaveDeleteByIdStatement(database);
        deleteAllStatement = new LeaveDeleteAllStatement(database);
    }

    @Override
    public final m4.e_2 deleteAll() {
        return new m4.e_2(new DeleteStatementTask(this), 1);
    }

    @Override
    public final m4.e_2 insertAll(List list) {
        return new m4.e_2(new LeaveInsertCallable(this, list), 1);
    }

    @Override
    public final r4.b_2 getAll() {
        // from_date is text, so DESC compares strings. The order is chronological only if every
        // date uses the same zero-padded, largest-unit-first layout.
        k0.o_2 query = k0.o_2.h(0, "SELECT * FROM leave ORDER BY from_date DESC");
        return m0.d_2.b(new LeaveQueryCallable(this, query));
    }
}
