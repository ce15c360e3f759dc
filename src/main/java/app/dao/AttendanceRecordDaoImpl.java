/*
 * Implements AttendanceRecordDao over one database handle that every statement and task built here
 * shares. Write methods wrap a Callable task, which reuses the adapter or delete statements
 * created in the constructor, inside an m4.e_2. Read methods build a query from SQL text and pass
 * a row-mapping Callable to m0.d_2.b. None of these methods calls a task itself; each task is only
 * constructed and returned.
 */
package app.dao;

import com.mitavan.studentcc.interfaces.AttendanceRecordDao;

import java.util.List;

public final class AttendanceRecordDaoImpl implements AttendanceRecordDao {
    public final k0.m_2 database;
    public final AttendanceRecordInsertAdapter insertAdapter;
    public final AttendanceDeleteAllStatement deleteAllStatement;
    public final AttendanceDeleteByCourseStatement deleteByCourseStatement;
    public final AttendanceDeleteEstimatedStatement deleteEstimatedStatement;

    /**
     * The adapter and the three delete statements are created once per DAO and reused by every
     * later task.
     */
    public AttendanceRecordDaoImpl(k0.m_2 database) {
        this.database = database;
        this.insertAdapter = new AttendanceRecordInsertAdapter(database, 1);
        this.deleteAllStatement = new AttendanceDeleteAllStatement(database);
        this.deleteByCourseStatement = new AttendanceDeleteByCourseStatement(database);
        this.deleteEstimatedStatement = new AttendanceDeleteEstimatedStatement(database);
    }

    @Override
    public final m4.e_2 insert(List recordList) {
        return new m4.e_2(new AttendanceInsertTask(this, recordList), 1);
    }

    @Override
    public final m4.e_2 deleteAll() {
        return new m4.e_2(new AttendanceDeleteAllTask(this), 1);
    }

    @Override
    public final m4.e_2 deleteByCourse(int courseId) {
        return new m4.e_2(new AttendanceDeleteByCourseTask(this, courseId), 1);
    }

    @Override
    public final r4.b_2 getByCourse(int courseId) {
        // The first argument matches the number of ? placeholders: 1 here and 0 in getAll. Results
        // come newest date first.
        k0.o_2 query = k0.o_2.h(1, "SELECT * FROM attendance_records WHERE course_id = ? ORDER BY date DESC");
        query.l0(1, courseId);
        return m0.d_2.b(new AttendanceRecordQuery(this, query));
    }

    @Override
    public final m4.e_2 deleteEstimated() {
        return new m4.e_2(new AttendanceDeleteEstimatedTask(this), 1);
    }

    @Override
    public final r4.b_2 getAll() {
        k0.o_2 query = k0.o_2.h(0, "SELECT * FROM attendance_records ORDER BY date DESC");
        return m0.d_2.b(new AttendanceRecordsQuery(this, query));
    }
}
