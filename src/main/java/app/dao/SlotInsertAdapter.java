/*
 * Supplies the insert SQL for slots and binds one Slot's id, slot text and course id at indexes 1
 * to 3.
 */
package app.dao;

import k0.d_2;
import k0.m_2;
import q0.f_2;

import com.mitavan.studentcc.models.Slot;

public final class SlotInsertAdapter extends d_2 {
    public SlotInsertAdapter(m_2 database, int onConflictMode) {
        super(database, onConflictMode);
    }

    @Override
    public String c() {
        return "INSERT OR ABORT INTO `slots` (`id`,`slot`,`course_id`) VALUES (?,?,?)";
    }

    @Override
    public void e(f_2 _statement, Object _entity) {
        Slot _entity2 = (Slot) _entity;
        _statement.l0(1, _entity2.id);
        if (_entity2.slot == null) {
            _statement.I(2);
        } else {
            _statement.x(2, _entity2.slot);
        }
        if (_entity2.courseId == null) {
            _statement.I(3);
        } else {
            _statement.l0(3, _entity2.courseId.intValue());
        }
    }
}
