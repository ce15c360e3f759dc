/*
 * Turns Mark objects into rows of the marks table for the base insertion adapter, which compiles
 * createQuery() once and calls bind() for each mark; InsertMarksTask drives it through
 * MarksDaoImpl. Null fields bind SQL NULL, and the Boolean read flag is stored as an integer.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.Mark;

/**
 * Binds a Mark to the marks insert. Parameter positions 1 to 11 follow the column list in createQuery().
 */
public final class MarkInsertAdapter extends EntityInsertionAdapter {
    public MarkInsertAdapter(RoomDatabase db, int i) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) makes a bound id of 0 a NULL id and leaves any other id as given; OR ABORT
        // makes a constraint conflict throw out of insert.
        return "INSERT OR ABORT INTO `marks` (`id`,`course_id`,`title`,`score`,`max_score`,`weightage`,`max_weightage`,`average`,`status`,`is_read`,`signature`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement binder, Object o) {
        Mark value = (Mark) o;
        binder.bindLong(1, value.id);
        if (value.courseId == null) {
            binder.bindNull(2);
        } else {
            // courseId is bound as a long from its int value; null binds NULL.
            binder.bindLong(2, value.courseId.intValue());
        }
        if (value.title == null) {
            binder.bindNull(3);
        } else {
            binder.bindString(3, value.title);
        }
        // The numeric fields bind as doubles; a null field binds NULL, which stays distinct from
        // 0.0.
        if (value.score == null) {
            binder.bindNull(4);
        } else {
            binder.bindDouble(4, value.score.doubleValue());
        }
        if (value.maxScore == null) {
            binder.bindNull(5);
        } else {
            binder.bindDouble(5, value.maxScore.doubleValue());
        }
        if (value.weightage == null) {
            binder.bindNull(6);
        } else {
            binder.bindDouble(6, value.weightage.doubleValue());
        }
        if (value.maxWeightage == null) {
            binder.bindNull(7);
        } else {
            binder.bindDouble(7, value.maxWeightage.doubleValue());
        }
        if (value.average == null) {
            binder.bindNull(8);
        } else {
            binder.bindDouble(8, value.average.doubleValue());
        }
        if (value.status == null) {
            binder.bindNull(9);
        } else {
            binder.bindString(9, value.status);
        }
        // null binds NULL, true binds 1, false binds 0. The 0 matters because the unread checks in
        // MarksDaoImpl and MarkCourseAsReadStatement use is_read IS 0, which a NULL does not
        // satisfy.
        Integer _tmp = value.isRead == null ? null : value.isRead.booleanValue() ? 1 : 0;
        if (_tmp == null) {
            binder.bindNull(10);
        } else {
            binder.bindLong(10, _tmp.intValue());
        }
        if (value.signature == null) {
            binder.bindNull(11);
        } else {
            // signature is bound as a long from its int value, or NULL when the field is null.
            binder.bindLong(11, value.signature.intValue());
        }
    }
}
