/*
 * Gives access to the timetable table. deleteAll and insertAll wrap callables in Completables, and
 * each of those callables runs its work in one transaction when subscribed. getAll hands a select
 * of every row to TimetableQueryCallable through RxRoom.createSingle.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.TimetableDao;

import java.util.List;

/**
 * DAO implementation for Timetable operations.
 */
public final class TimetableDaoImpl implements TimetableDao {
    public final RoomDatabase database;
    public final TimetableInsertAdapter insertAdapter;
    public final TimetableDeleteAllStatement deleteAllStatement;

    public TimetableDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new TimetableInsertAdapter(database, 1);
        this.deleteAllStatement = new TimetableDeleteAllStatement(database);
    }

    @Override
    public final Completable deleteAll() {
        return Completable.fromCallable(new TimetableDeleteAllCallable(this));
    }

    @Override
    public final Completable insertAll(List list) {
        return Completable.fromCallable(new TimetableInsertCallable(this, list));
    }

    @Override
    public final Single getAll() {
        // There is no ORDER BY, so rows come back in whatever order SQLite yields them. 0 means
        // the query has no parameters.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM timetable", 0);
        return RxRoom.createSingle(new TimetableQueryCallable(this, query));
    }
}
