package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.LaundryScheduleDao;

import java.util.ArrayList;

public final class LaundryScheduleDaoImpl implements LaundryScheduleDao {
    public final k0.m_2 database;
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
    public final m4.e_2 insertAll(ArrayList schedules) {
        return new m4.e_2(new LaundryScheduleInsertCallable(this, schedules), 1);
    }

    @Override
    public final n4.e_2 getByBlockDateAndRoom(String block, String date, String roomNumber) {
        // Four placeholders: block, date and the room argument twice.
        k0.o_2 query = k0.o_2.h(4,
                "SELECT * FROM laundry_schedules WHERE block = ? AND date = ? AND (room_number LIKE '%' || ? || '%' OR ? LIKE '%' || room_number || '%')");
        if (block == null) {
            query.I(1);
        } else {
            query.x(1, block);
        }
        if (date == null) {
            query.I(2);
        } else {
            query.x(2, date);
        }
        if (roomNumber == null) {
            query.I(3);
        } else {
            query.x(3, roomNumber);
        }
        // The same roomNumber is bound again because it fills the second side of the two-way LIKE.
        if (roomNumber == null) {
            query.I(4);
        } else {
            query.x(4, roomNumber);
        }
        String[] tables = new String[] { "laundry_schedules" };
        LaundryScheduleListCallableAlt callable = new LaundryScheduleListCallableAlt(this, query);
        return m0.d_2.a(this.database, tables, callable);
    }

    @Override
    public final r4.b_2 getByBlock(String block) {
        k0.o_2 query = k0.o_2.h(1,
                "SELECT * FROM laundry_schedules WHERE block = ? ORDER BY CAST(date as INTEGER)");
        if (block == null) {
            query.I(1);
        } else {
            query.x(1, block);
        }
        return m0.d_2.b(new LaundryScheduleListCallable(this, query));
    }

    @Override
    public final n4.e_2 getNextByBlockAndRoom(int afterDate, String block, String roomNumber) {
        k0.o_2 query = k0.o_2.h(4,
                "SELECT * FROM laundry_schedules WHERE block = ? AND CAST(date as INTEGER) > ? AND (room_number LIKE '%' || ? || '%' OR ? LIKE '%' || room_number || '%') ORDER BY CAST(date as INTEGER) LIMIT 1");
        if (block == null) {
            query.I(1);
        } else {
            query.x(1, block);
        }
        query.l0(2, afterDate);
        if (roomNumber == null) {
            query.I(3);
        } else {
            query.x(3, roomNumber);
        }
        if (roomNumber == null) {
            query.I(4);
        } else {
            query.x(4, roomNumber);
        }
        String[] tables = new String[] { "laundry_schedules" };
        LaundryScheduleListCallableSecond callable = new LaundryScheduleListCallableSecond(this, query);
        return m0.d_2.a(this.database, tables, callable);
    }

    @Override
    public final m4.e_2 deleteByBlock(String block) {
        return new m4.e_2(new DeleteByKeyCallable(this, block), 1);
    }
}
