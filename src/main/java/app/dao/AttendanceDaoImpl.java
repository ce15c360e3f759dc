/*
 * Exposes the attendance table as RxJava operations. insertAll and delete wrap task objects in
 * Completables, and getAll wraps a query task in a Single. Each method only builds the deferred
 * operation; the database work runs in the task's call() when the result is subscribed to.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.AttendanceDao;

import java.util.List;

public final class AttendanceDaoImpl implements AttendanceDao {
    public final RoomDatabase __db;
    public final AttendanceInsertAdapter __insertionAdapterOfattendance;
    public final AttendanceDeleteAllStatement deleteAllStatement;

    public AttendanceDaoImpl(RoomDatabase database) {
        this.__db = database;
        // The insert adapter and the delete statement are created once here and shared by every
        // task built from this DAO.
        this.__insertionAdapterOfattendance = new AttendanceInsertAdapter(database, 1);
        this.deleteAllStatement = new AttendanceDeleteAllStatement(database);
        new AttendanceUpdateStatement(database);
    }

    @Override
    public final Completable insertAll(List list) {
        return Completable.fromCallable(new InsertAttendancesTask(this, list));
    }

    @Override
    public final Completable delete() {
        return Completable.fromCallable(new DeleteAttendancesTask(this));
    }

    @Override
    public final Single getAll() {
        return RxRoom.createSingle(new AttendanceQueryTask(this, RoomSQLiteQuery.acquire("SELECT * FROM attendance", 0)));
    }
}
