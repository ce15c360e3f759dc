package app.dao;

import com.mitavan.studentcc.models.LaundrySchedule;

/**
 * Binds a LaundrySchedule to an UPDATE keyed on id. With OR ABORT, a constraint violation fails
 * this statement instead of replacing the row.
 */
public final class LaundryScheduleUpdateAdapter extends k0.d_2 {
    @Override
    public final String c() {
        return "UPDATE OR ABORT `laundry_schedules` SET `id` = ?,`block` = ?,`date` = ?,`room_number` = ?,`last_updated` = ? WHERE `id` = ?";
    }

    @Override
    public final void e(q0.f_2 statement, Object obj) {
        LaundrySchedule entity = (LaundrySchedule) obj;
        statement.l0(1, entity.id);
        String block = entity.block;
        if (block == null) {
            statement.I(2);
        } else {
            statement.x(2, block);
        }
        String date = entity.date;
        if (date == null) {
            statement.I(3);
        } else {
            statement.x(3, date);
        }
        String roomNumber = entity.roomNumber;
        if (roomNumber == null) {
            statement.I(4);
        } else {
            statement.x(4, roomNumber);
        }
        statement.l0(5, entity.lastUpdated);
        // Parameter 6 feeds the WHERE clause and repeats entity.id, so the row is matched by its
        // own id.
        statement.l0(6, entity.id);
    }

    public LaundryScheduleUpdateAdapter(k0.m_2 database, int i) {
        super(database, i);
    }
}
