/*
 * Supplies the SQL from c() and the per-entity binding from e() that its i1.d_2 base uses to write
 * LaundrySchedule rows into laundry_schedules.
 */
package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.LaundrySchedule;

public final class LaundryScheduleInsertionAdapter extends i1.d_2 {
    public LaundryScheduleInsertionAdapter(AppDatabase database) {
        super(database, 1);
    }

    @Override
    public final String c() {
        // INSERT OR REPLACE swaps out an existing row that clashes on a unique key instead of
        // failing, and nullif(?, 0) sends an id of 0 as NULL.
        return "INSERT OR REPLACE INTO `laundry_schedules` (`id`,`block`,`date`,`room_number`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?)";
    }

    @Override
    public final void e(o1.f_2 stmt, Object item) {
        LaundrySchedule entity = (LaundrySchedule) item;
        // Indexes 1 to 5 follow the column list in c(); a null block, date or roomNumber goes to
        // k0 instead of p.
        stmt.L(1, entity.id);
        if (entity.block == null) {
            stmt.k0(2);
        } else {
            stmt.p(2, entity.block);
        }
        if (entity.date == null) {
            stmt.k0(3);
        } else {
            stmt.p(3, entity.date);
        }
        if (entity.roomNumber == null) {
            stmt.k0(4);
        } else {
            stmt.p(4, entity.roomNumber);
        }
        stmt.L(5, entity.lastUpdated);
    }
}
