package app.dao;

import com.mitavan.studentcc.interfaces.TimetableDao;

import java.util.List;

/**
 * DAO implementation for Timetable operations.
 */
public final class TimetableDaoImpl implements TimetableDao {
    /**
     * The adapter and statement are built once per DAO and reused by every callable created here.
     */
    public final k0.m_2 database;
    public final TimetableInsertAdapter insertAdapter;
    public final TimetableDeleteAllStatement deleteAllStatement;

    public TimetableDaoImpl(k0.m_2 database) {
        this.database = database;
        this.insertAdapter = new TimetableInsertAdapter(database, 1);
        this.deleteAllStatement = new TimetableDeleteAllStatement(database);
    }

    @Override
    public final m4.e_2 deleteAll() {
        return new m4.e_2(new TimetableDeleteAllCallable(this), 1);
    }

    @Override
    public final m4.e_2 insertAll(List list) {
        return new m4.e_2(new TimetableInsertCallable(this, list), 1);
    }

    @Override
    public final r4.b_2 getAll() {
        // The first argument matches the number of ? placeholders, none here. There is no ORDER
        // BY, so row order is not fixed.
        k0.o_2 query = k0.o_2.h(0, "SELECT * FROM timetable");
        return m0.d_2.b(new TimetableQueryCallable(this, query));
    }
}
