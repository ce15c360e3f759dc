/*
 * Binds a Slot's id, slot text and course id to the three placeholders of an insert into the slots
 * table, with c() supplying the SQL and e() the binding.
 */
package app.dao;

import com.mitavan.studentcc.models.Slot;

public final class SlotInsertionAdapter extends i1.d_2 {
    public SlotInsertionAdapter(i1.j_2 roomDatabase) {
        super(roomDatabase, 1);
    }

    @Override
    public  String c() {
        return "INSERT OR ABORT INTO `slots` (`id`,`slot`,`course_id`) VALUES (?,?,?)";
    }

    @Override
    public void e(o1.f_2 supportSQLiteStatement, Object entity) {
        Slot obj = (Slot) entity;
        // Only id is bound without a null check; a null slot or courseId takes the k0 branch, and
        // otherwise courseId is unboxed to an int.
        supportSQLiteStatement.L(1, obj.id);
        String slot = obj.slot;
        if (slot == null) {
            supportSQLiteStatement.k0(2);
        } else {
            supportSQLiteStatement.p(2, slot);
        }
        Integer num = obj.courseId;
        if (num == null) {
            supportSQLiteStatement.k0(3);
        } else {
            supportSQLiteStatement.L(3, num.intValue());
        }
    }
}
