package app.dao;

import com.mitavan.studentcc.models.Attendance;

/**
 * Binds one Attendance to the insert. Parameter indices 1 to 5 follow the column list in c(), so
 * both must change together.
 */
public final class AttendanceInsertAdapter extends k0.d_2 {
    @Override
    public final String c() {
        // nullif(?, 0) sends an id of 0 as NULL rather than 0. OR ABORT fails the statement on a
        // conflicting row.
        return "INSERT OR ABORT INTO `attendance` (`id`,`course_id`,`attended`,`total`,`percentage`) VALUES (nullif(?, 0),?,?,?,?)";
    }

    @Override
    public final void e(q0.f_2 statementBinder, Object obj) {
        Attendance attendance = (Attendance) obj;
        statementBinder.l0(1, attendance.id);
        Integer num = attendance.courseId;
        if (num == null) {
            statementBinder.I(2);
        } else {
            statementBinder.l0(2, num.intValue());
        }
        Integer num2 = attendance.attended;
        if (num2 == null) {
            statementBinder.I(3);
        } else {
            statementBinder.l0(3, num2.intValue());
        }
        Integer num3 = attendance.total;
        if (num3 == null) {
            statementBinder.I(4);
        } else {
            statementBinder.l0(4, num3.intValue());
        }
        Integer num4 = attendance.percentage;
        if (num4 == null) {
            statementBinder.I(5);
        } else {
            statementBinder.l0(5, num4.intValue());
        }
    }

    public AttendanceInsertAdapter(k0.m_2 database, int i) {
        super(database, i);
    }
}
