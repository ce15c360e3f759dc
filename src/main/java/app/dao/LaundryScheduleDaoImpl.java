/*
 * Reads and writes laundry_schedules with RxJava types. insertAll and deleteByBlock return lazy
 * Completables, getByBlock returns a one-shot Single, and the two room-filtered lookups return
 * Flowables that run again whenever laundry_schedules changes. Each read acquires a
 * RoomSQLiteQuery, binds its parameters by position and hands it to a callable that RxRoom runs.
 * Inserts go through insertAdapter inside the one transaction that LaundryScheduleInsertCallable
 * opens. Nothing reaches the database until a returned stream is subscribed.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.LaundryScheduleDao;

import java.util.ArrayList;

public final class LaundryScheduleDaoImpl implements LaundryScheduleDao {
    public final RoomDatabase database;
    public final LaundryScheduleInsertAdapter insertAdapter;
    public final LaundryDeleteByBlockStatement deleteByBlockStatement;

    public LaundryScheduleDaoImpl(AppDatabase database) {
        this.database = database;
        this.insertAdapter = new LaundryScheduleInsertAdapter(database, 1);
        new LaundryScheduleDeleteAdapter(database, 0);
        new LaundryScheduleUpdateAdapter(database, 0);
        this.deleteByBlockStatement = new LaundryDeleteByBlockStatement(database);
        new LaundryScheduleDeleteAllStatement(database);
    }

    @Override
    public final Completable insertAll(ArrayList schedules) {
        // Each subscription inserts the whole list in one transaction, so one failing row rolls
        // back the batch.
        return Completable.fromCallable(new LaundryScheduleInsertCallable(this, schedules));
    }

    @Override
    public final Flowable getByBlockDateAndRoom(String block, String date, String roomNumber) {
        // The room test passes when either value contains the other. Stored "101,102" with
        // argument "102" passes the first LIKE, and stored "101" with argument "A-101" passes the
        // second. A null block or date matches no row, because = NULL is never true in SQL.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM laundry_schedules WHERE block = ? AND date = ? AND (room_number LIKE '%' || ? || '%' OR ? LIKE '%' || room_number || '%')", 4);
        if (block == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, block);
        }
        if (date == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, date);
        }
        if (roomNumber == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, roomNumber);
        }
        // Parameters 3 and 4 both take roomNumber because the SQL uses it twice. The count of 4
        // given to acquire must equal the number of placeholders.
        if (roomNumber == null) {
            query.bindNull(4);
        } else {
            query.bindString(4, roomNumber);
        }
        String[] tables = new String[] { "laundry_schedules" };
        LaundryScheduleListCallableAlt callable = new LaundryScheduleListCallableAlt(this, query);
        return RxRoom.createFlowable(this.database, false, tables, callable);
    }

    @Override
    public final Single getByBlock(String block) {
        // Casting the text date sorts it as a number, so "9" comes before "10"; plain text order
        // would put "10" first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM laundry_schedules WHERE block = ? ORDER BY CAST(date as INTEGER)", 1);
        if (block == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, block);
        }
        return RxRoom.createSingle(new LaundryScheduleListCallable(this, query));
    }

    @Override
    public final Flowable getNextByBlockAndRoom(int afterDate, String block, String roomNumber) {
        // At most one row comes back: the lowest date above afterDate. For example, afterDate 14
        // with dates "12", "15" and "20" yields only "15".
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM laundry_schedules WHERE block = ? AND CAST(date as INTEGER) > ? AND (room_number LIKE '%' || ? || '%' OR ? LIKE '%' || room_number || '%') ORDER BY CAST(date as INTEGER) LIMIT 1", 4);
        if (block == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, block);
        }
        query.bindLong(2, afterDate);
        if (roomNumber == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, roomNumber);
        }
        if (roomNumber == null) {
            query.bindNull(4);
        } else {
            query.bindString(4, roomNumber);
        }
        String[] tables = new String[] { "laundry_schedules" };
        LaundryScheduleListCallableSecond callable = new LaundryScheduleListCallableSecond(this, query);
        return RxRoom.createFlowable(this.database, false, tables, callable);
    }

    @Override
    public final Completable deleteByBlock(String block) {
        return Completable.fromCallable(new DeleteByKeyCallable(this, block));
    }
}
