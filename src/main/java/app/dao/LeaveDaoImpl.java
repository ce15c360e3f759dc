/*
 * Gives access to the leave table. insertAll wraps LeaveInsertCallable, which writes the whole
 * list through the replacing insert adapter in one transaction. deleteAll runs lazily through
 * Completable.fromCallable. getAll hands a query to LeaveQueryCallable through
 * RxRoom.createSingle, so each subscription reads the table once.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.LeaveDao;

import java.util.List;

/**
 * DAO implementation for Leave operations.
 */
public final class LeaveDaoImpl implements LeaveDao {
    public final RoomDatabase database;
    public final LeaveInsertAdapter insertAdapter;
    public final LeaveDeleteAllStatement deleteAllStatement;

    public LeaveDaoImpl(RoomDatabase database) {
        this.database = database;
        insertAdapter = new LeaveInsertAdapter(database, 1);
        new LeaveUpdateAdapter(database, 0);
        new LeaveDeleteByIdStatement(database);
        deleteAllStatement = new LeaveDeleteAllStatement(database);
    }

    @Override
    public final Completable deleteAll() {
        return Completable.fromCallable(new DeleteStatementTask(this));
    }

    @Override
    public final Completable insertAll(List list) {
        return Completable.fromCallable(new LeaveInsertCallable(this, list));
    }

    @Override
    public final Single getAll() {
        // from_date is bound as a string, so DESC sorts by characters, not by a parsed date; 0
        // means there are no parameters.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM leave ORDER BY from_date DESC", 0);
        return RxRoom.createSingle(new LeaveQueryCallable(this, query));
    }
}
