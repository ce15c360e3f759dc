/*
 * Gives its i1.d_2 base an insert into staff and binds a Staff's id, type, key and value to
 * indexes 1 to 4.
 */
package app.dao;

import com.mitavan.studentcc.models.Staff;

public final class StaffInsertionAdapter extends i1.d_2 {
    public StaffInsertionAdapter(i1.j_2 database) {
        super(database, 1);
    }

    @Override
    public final String c() {
        // INSERT OR ABORT fails on a conflict rather than replacing, and nullif(?, 0) turns an id
        // of 0 into NULL.
        return "INSERT OR ABORT INTO `staff` (`id`,`type`,`key`,`value`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void e(o1.f_2 stmt, Object item) {
        Staff entity = (Staff) item;
        stmt.L(1, entity.id);
        // type, key and value may each be null; null ones go to k0 instead of p.
        if (entity.type == null) {
            stmt.k0(2);
        } else {
            stmt.p(2, entity.type);
        }
        if (entity.key == null) {
            stmt.k0(3);
        } else {
            stmt.p(3, entity.key);
        }
        if (entity.value == null) {
            stmt.k0(4);
        } else {
            stmt.p(4, entity.value);
        }
    }
}
