/*
 * Implements AttendanceRecordDao over one database handle that every statement and task built here
 * shares. Write methods wrap a Callable task, which reuses the adapter or delete statements
 * created in the constructor, inside an Completable. Read methods build a query from SQL text and pass
 * a row-mapping Callable to RxRoom.b. None of these methods calls a task itself; each task is only
 * constructed and returned.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.AttendanceRecordDao;

import java.util.List;

public final class AttendanceRecordDaoImpl implements AttendanceRecordDao {
    public final RoomDatabase database;
    public final AttendanceRecordInsertAdapter insertAdapter;
    public final AttendanceDeleteAllStatement.Records deleteAllStatement;
    public final AttendanceDeleteByCourseStatement deleteByCourseStatement;
    public final AttendanceDeleteEstimatedStatement deleteEstimatedStatement;

    /**
     * The adapter and the three delete statements are created once per DAO and reused by every
     * later task.
     */
    public AttendanceRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new AttendanceRecordInsertAdapter(database, 1);
        this.deleteAllStatement = new AttendanceDeleteAllStatement.Records(database);
        this.deleteByCourseStatement = new AttendanceDeleteByCourseStatement(database);
        this.deleteEstimatedStatement = new AttendanceDeleteEstimatedStatement(database);
    }

    @Override
    public final Completable insert(List recordList) {
        return Completable.fromCallable(new AttendanceInsertTask(this, recordList));
    }

    @Override
    public final Completable deleteAll() {
        return Completable.fromCallable(new AttendanceDeleteAllTask(this));
    }

    @Override
    public final Completable deleteByCourse(int courseId) {
        return Completable.fromCallable(new AttendanceDeleteByCourseTask(this, courseId));
    }

    @Override
    public final Single getByCourse(int courseId) {
        // The first argument matches the number of ? placeholders: 1 here and 0 in getAll. Results
        // come newest date first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM attendance_records WHERE course_id = ? ORDER BY date DESC", 1);
        query.bindLong(1, courseId);
        return RxRoom.createSingle(new AttendanceRecordQuery(this, query));
    }

    @Override
    public final Completable deleteEstimated() {
        return Completable.fromCallable(new DeleteStatementTask2(this));
    }

    @Override
    public final Single getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM attendance_records ORDER BY date DESC", 0);
        return RxRoom.createSingle(new AttendanceRecordsQuery(this, query));
    }
}
