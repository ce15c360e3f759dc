package app.dao;

import com.mitavan.studentcc.models.Mark;

/**
 * Binds a Mark to the marks insert. Parameter positions 1 to 11 follow the column list in c().
 */
public final class MarkInsertAdapter extends k0.d_2 {
    public MarkInsertAdapter(k0.m_2 db, int i) {
        super(db, i);
    }

    @Override
    public final String c() {
        // nullif stores an id of 0 as NULL. OR ABORT makes the statement fail on a constraint
        // conflict and undoes that statement's changes.
        return "INSERT OR ABORT INTO `marks` (`id`,`course_id`,`title`,`score`,`max_score`,`weightage`,`max_weightage`,`average`,`status`,`is_read`,`signature`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void e(q0.f_2 binder, Object o) {
        Mark value = (Mark) o;
        binder.l0(1, value.id);
        if (value.courseId == null) {
            binder.I(2);
        } else {
            binder.l0(2, value.courseId.intValue());
        }
        if (value.title == null) {
            binder.I(3);
        } else {
            binder.x(3, value.title);
        }
        if (value.score == null) {
            binder.I(4);
        } else {
            // A takes the value first and the position second, unlike l0 and x.
            binder.A(value.score.doubleValue(), 4);
        }
        if (value.maxScore == null) {
            binder.I(5);
        } else {
            binder.A(value.maxScore.doubleValue(), 5);
        }
        if (value.weightage == null) {
            binder.I(6);
        } else {
            binder.A(value.weightage.doubleValue(), 6);
        }
        if (value.maxWeightage == null) {
            binder.I(7);
        } else {
            binder.A(value.maxWeightage.doubleValue(), 7);
        }
        if (value.average == null) {
            binder.I(8);
        } else {
            binder.A(value.average.doubleValue(), 8);
        }
        if (value.status == null) {
            binder.I(9);
        } else {
            binder.x(9, value.status);
        }
        // Booleans are stored as 1 or 0. A null isRead stays NULL rather than 0, so that row is
        // left out of the is_read IS 0 unread counts.
        Integer _tmp = value.isRead == null ? null : value.isRead.booleanValue() ? 1 : 0;
        if (_tmp == null) {
            binder.I(10);
        } else {
            binder.l0(10, _tmp.intValue());
        }
        if (value.signature == null) {
            binder.I(11);
        } else {
            binder.l0(11, value.signature.intValue());
        }
    }
}
