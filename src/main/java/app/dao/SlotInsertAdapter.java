/*
 * Supplies the insert SQL for slots and binds one Slot's id, slot text and course id at indexes 1
 * to 3.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitavan.studentcc.models.Slot;

public final class SlotInsertAdapter extends EntityInsertionAdapter {
    public SlotInsertAdapter(RoomDatabase database, int onConflictMode) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "INSERT OR ABORT INTO `slots` (`id`,`slot`,`course_id`) VALUES (?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement _statement, Object _entity) {
        Slot _entity2 = (Slot) _entity;
        _statement.bindLong(1, _entity2.id);
        if (_entity2.slot == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, _entity2.slot);
        }
        if (_entity2.courseId == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindLong(3, _entity2.courseId.intValue());
        }
    }
}
