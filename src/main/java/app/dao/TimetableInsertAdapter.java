package app.dao;

import com.mitavan.studentcc.models.Timetable;

/**
 * Insertion adapter for Timetable entities.
 */
public final class TimetableInsertAdapter extends k0.d_2 {

    public TimetableInsertAdapter(k0.m_2 database, int i) {
        super(database, i);
    }

    @Override
    public final String c() {
        // With OR ABORT, a nonzero id that violates a constraint fails the statement rather than
        // replacing the row, unlike the leave insert.
        return "INSERT OR ABORT INTO `timetable` (`id`,`start_time`,`end_time`,`sunday`,`monday`,`tuesday`,`wednesday`,`thursday`,`friday`,`saturday`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void e(q0.f_2 statement, Object obj) {
        // Parameter numbers 1 to 10 follow the column list in c() in order. Adding or moving a
        // column there means renumbering every bind below.
        Timetable row = (Timetable) obj;

        // id: an id of 0 becomes NULL through nullif, so a new id is generated
        statement.l0(1, row.id);

        // start_time: text
        if (row.startTime == null) {
            statement.I(2);
        } else {
            statement.x(2, row.startTime);
        }

        // end_time: text
        if (row.endTime == null) {
            statement.I(3);
        } else {
            statement.x(3, row.endTime);
        }

        // sunday: nullable Integer -> bind as long or NULL
        if (row.sunday == null) {
            // Each day field takes the null branch first, so a missing value is never passed to
            // l0. This matches the null checks in TimetableQueryCallable.
            statement.I(4);
        } else {
            statement.l0(4, row.sunday);
        }

        // monday: nullable Integer -> bind as long or NULL
        if (row.monday == null) {
            statement.I(5);
        } else {
            statement.l0(5, row.monday);
        }

        // tuesday: nullable Integer -> bind as long or NULL
        if (row.tuesday == null) {
            statement.I(6);
        } else {
            statement.l0(6, row.tuesday);
        }

        // wednesday: nullable Integer -> bind as long or NULL
        if (row.wednesday == null) {
            statement.I(7);
        } else {
            statement.l0(7, row.wednesday);
        }

        // thursday: nullable Integer -> bind as long or NULL
        if (row.thursday == null) {
            statement.I(8);
        } else {
            statement.l0(8, row.thursday);
        }

        // friday: nullable Integer -> bind as long or NULL
        if (row.friday == null) {
            statement.I(9);
        } else {
            statement.l0(9, row.friday);
        }

        // saturday: nullable Integer -> bind as long or NULL
        if (row.saturday == null) {
            statement.I(10);
        } else {
            statement.l0(10, row.saturday);
        }
    }
}
