package app.dao;

import com.mitavan.studentcc.interfaces.AttendanceDao;

import java.util.List;

/**
 * insertAll and delete only build their task here. The database work happens in that task's
 * call().
 */
public final class AttendanceDaoImpl implements AttendanceDao {
    public final k0.m_2 __db;
    public final AttendanceInsertAdapter __insertionAdapterOfattendance;
    public final AttendanceDeleteAllStatement deleteAllStatement;

    public AttendanceDaoImpl(k0.m_2 database) {
        this.__db = database;
        // The insert adapter and the delete statement are made once and shared by every task
        // created from this DAO.
        this.__insertionAdapterOfattendance = new AttendanceInsertAdapter(database, 1);
        this.deleteAllStatement = new AttendanceDeleteAllStatement(database);
        new AttendanceUpdateStatement(database);
    }

    @Override
    public final m4.e_2 insertAll(List list) {
        return new m4.e_2(new InsertAttendancesTask(this, list), 1);
    }

    @Override
    public final m4.e_2 delete() {
        return new m4.e_2(new DeleteAttendancesTask(this), 1);
    }

    @Override
    public final r4.b_2 getAll() {
        return m0.d_2.b(new AttendanceQueryTask(this, k0.o_2.h(0, "SELECT * FROM attendance")));
    }
}
