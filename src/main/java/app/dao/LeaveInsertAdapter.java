package app.dao;

import com.mitavan.studentcc.models.Leave;

/**
 * Insertion adapter for Leave entities; an existing row with the same id is replaced.
 */
public final class LeaveInsertAdapter extends k0.d_2 {

    public LeaveInsertAdapter(k0.m_2 database, int i) {
        super(database, i);
    }

    @Override
    public final String c() {
        // Unlike the timetable insert, a conflict does not fail the batch. SQLite deletes the
        // conflicting row and then inserts the new one, so re-inserting the same leaves adds no
        // duplicates.
        return "INSERT OR REPLACE INTO `leave` (`leave_id`,`from_date`,`to_date`,`leave_type`,`reason`,`visit_place`,`status`,`remarks`,`applied_date`,`last_updated`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void e(q0.f_2 statement, Object obj) {
        // Parameter numbers 1 to 10 follow the column list in c() in order. A new column must be
        // appended there and bound at the next index here.
        Leave row = (Leave) obj;

        // leave_id: text
        if (row.leaveId == null) {
            statement.I(1);
        } else {
            statement.x(1, row.leaveId);
        }

        // from_date: text
        if (row.fromDate == null) {
            statement.I(2);
        } else {
            statement.x(2, row.fromDate);
        }

        // to_date: text
        if (row.toDate == null) {
            statement.I(3);
        } else {
            statement.x(3, row.toDate);
        }

        // leave_type: text
        if (row.leaveType == null) {
            statement.I(4);
        } else {
            statement.x(4, row.leaveType);
        }

        // reason: text
        if (row.reason == null) {
            statement.I(5);
        } else {
            statement.x(5, row.reason);
        }

        // visit_place: text
        if (row.visitPlace == null) {
            statement.I(6);
        } else {
            statement.x(6, row.visitPlace);
        }

        // status: text
        if (row.status == null) {
            statement.I(7);
        } else {
            statement.x(7, row.status);
        }

        // remarks: text
        if (row.remarks == null) {
            statement.I(8);
        } else {
            statement.x(8, row.remarks);
        }

        // applied_date: text
        if (row.appliedDate == null) {
            statement.I(9);
        } else {
            statement.x(9, row.appliedDate);
        }

        // last_updated: long
        statement.l0(10, row.lastUpdated);
    }
}
