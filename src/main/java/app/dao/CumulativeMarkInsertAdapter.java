/*
 * Turns CumulativeMark objects into rows of the cumulative_marks table for the base insertion
 * adapter, which compiles createQuery() once and calls bind() for each mark inside the transaction
 * its caller opens. InsertCumulativeMarksTask drives it through MarksDaoImpl.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.CumulativeMark;

/**
 * Binds a CumulativeMark to the cumulative_marks insert. Positions 1 to 11 follow the column order
 * in createQuery().
 */
public final class CumulativeMarkInsertAdapter extends EntityInsertionAdapter {
    public CumulativeMarkInsertAdapter(RoomDatabase db, int i) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) stores a NULL id when the bound id is 0 and the given id otherwise; OR
        // ABORT fails the statement on a constraint conflict, and that failure propagates out of
        // insert.
        return "INSERT OR ABORT INTO `cumulative_marks` (`id`,`course_code`,`theory_total`,`theory_max`,`lab_total`,`lab_max`,`project_total`,`project_max`,`grand_total`,`grand_max`,`grade`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement binder, Object o) {
        CumulativeMark value = (CumulativeMark) o;
        // id is bound as is; an id of 0 becomes NULL through nullif.
        binder.bindLong(1, value.id);
        // course_code and grade are text; NULL is bound when the field is null.
        if (value.courseCode == null) {
            binder.bindNull(2);
        } else {
            binder.bindString(2, value.courseCode);
        }
        // The eight score columns (theory, lab, project and grand totals and maxima) bind NULL
        // when the field is null and a double otherwise, so 45 is stored as 45.0 and a missing lab
        // score stays NULL rather than 0.
        if (value.theoryTotal == null) {
            binder.bindNull(3);
        } else {
            binder.bindDouble(3, value.theoryTotal.doubleValue());
        }
        if (value.theoryMax == null) {
            binder.bindNull(4);
        } else {
            binder.bindDouble(4, value.theoryMax.doubleValue());
        }
        if (value.labTotal == null) {
            binder.bindNull(5);
        } else {
            binder.bindDouble(5, value.labTotal.doubleValue());
        }
        if (value.labMax == null) {
            binder.bindNull(6);
        } else {
            binder.bindDouble(6, value.labMax.doubleValue());
        }
        if (value.projectTotal == null) {
            binder.bindNull(7);
        } else {
            binder.bindDouble(7, value.projectTotal.doubleValue());
        }
        if (value.projectMax == null) {
            binder.bindNull(8);
        } else {
            binder.bindDouble(8, value.projectMax.doubleValue());
        }
        if (value.grandTotal == null) {
            binder.bindNull(9);
        } else {
            binder.bindDouble(9, value.grandTotal.doubleValue());
        }
        if (value.grandMax == null) {
            binder.bindNull(10);
        } else {
            binder.bindDouble(10, value.grandMax.doubleValue());
        }
        if (value.grade == null) {
            binder.bindNull(11);
        } else {
            binder.bindString(11, value.grade);
        }
    }
}
