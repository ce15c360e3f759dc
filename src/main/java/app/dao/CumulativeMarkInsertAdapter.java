package app.dao;

import com.mitavan.studentcc.models.CumulativeMark;

/**
 * Binds a CumulativeMark to the cumulative_marks insert. Positions 1 to 11 follow the column order
 * in c().
 */
public final class CumulativeMarkInsertAdapter extends k0.d_2 {
    public CumulativeMarkInsertAdapter(k0.m_2 db, int i) {
        super(db, i);
    }

    @Override
    public final String c() {
        // nullif stores an id of 0 as NULL. OR ABORT stops the statement at a constraint conflict
        // and undoes that statement's changes.
        return "INSERT OR ABORT INTO `cumulative_marks` (`id`,`course_code`,`theory_total`,`theory_max`,`lab_total`,`lab_max`,`project_total`,`project_max`,`grand_total`,`grand_max`,`grade`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void e(q0.f_2 binder, Object o) {
        CumulativeMark value = (CumulativeMark) o;
        binder.l0(1, value.id);
        if (value.courseCode == null) {
            binder.I(2);
        } else {
            binder.x(2, value.courseCode);
        }
        if (value.theoryTotal == null) {
            binder.I(3);
        } else {
            // A takes the value first and the position second, unlike l0 and x.
            binder.A(value.theoryTotal.doubleValue(), 3);
        }
        if (value.theoryMax == null) {
            binder.I(4);
        } else {
            binder.A(value.theoryMax.doubleValue(), 4);
        }
        if (value.labTotal == null) {
            binder.I(5);
        } else {
            binder.A(value.labTotal.doubleValue(), 5);
        }
        if (value.labMax == null) {
            binder.I(6);
        } else {
            binder.A(value.labMax.doubleValue(), 6);
        }
        if (value.projectTotal == null) {
            binder.I(7);
        } else {
            binder.A(value.projectTotal.doubleValue(), 7);
        }
        if (value.projectMax == null) {
            binder.I(8);
        } else {
            binder.A(value.projectMax.doubleValue(), 8);
        }
        if (value.grandTotal == null) {
            binder.I(9);
        } else {
            binder.A(value.grandTotal.doubleValue(), 9);
        }
        if (value.grandMax == null) {
            binder.I(10);
        } else {
            binder.A(value.grandMax.doubleValue(), 10);
        }
        if (value.grade == null) {
            binder.I(11);
        } else {
            binder.x(11, value.grade);
        }
    }
}
