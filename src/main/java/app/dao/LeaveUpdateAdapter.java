package app.dao;

import com.mitavan.studentcc.models.Leave;

/**
 * Overwrites every column of the leave row matched by leave_id, including columns the caller did
 * not change.
 */
public final class LeaveUpdateAdapter extends k0.d_2 {
    @Override
    public final String c() {
        // With OR ABORT, a constraint violation fails this statement.
        return "UPDATE OR ABORT `leave` SET `leave_id` = ?,`from_date` = ?,`to_date` = ?,`leave_type` = ?,`reason` = ?,`visit_place` = ?,`status` = ?,`remarks` = ?,`applied_date` = ?,`last_updated` = ? WHERE `leave_id` = ?";
    }

    @Override
    public final void e(q0.f_2 statement, Object obj) {
        Leave entity = (Leave) obj;
        String leaveId = entity.leaveId;
        if (leaveId == null) {
            statement.I(1);
        } else {
            statement.x(1, leaveId);
        }
        String fromDate = entity.fromDate;
        if (fromDate == null) {
            statement.I(2);
        } else {
            statement.x(2, fromDate);
        }
        String toDate = entity.toDate;
        if (toDate == null) {
            statement.I(3);
        } else {
            statement.x(3, toDate);
        }
        String leaveType = entity.leaveType;
        if (leaveType == null) {
            statement.I(4);
        } else {
            statement.x(4, leaveType);
        }
        String reason = entity.reason;
        if (reason == null) {
            statement.I(5);
        } else {
            statement.x(5, reason);
        }
        String visitPlace = entity.visitPlace;
        if (visitPlace == null) {
            statement.I(6);
        } else {
            statement.x(6, visitPlace);
        }
        String status = entity.status;
        if (status == null) {
            statement.I(7);
        } else {
            statement.x(7, status);
        }
        String remarks = entity.remarks;
        if (remarks == null) {
            statement.I(8);
        } else {
            statement.x(8, remarks);
        }
        String appliedDate = entity.appliedDate;
        if (appliedDate == null) {
            statement.I(9);
        } else {
            statement.x(9, appliedDate);
        }
        statement.l0(10, entity.lastUpdated);
        // Parameter 11 reads leave_id again for the WHERE clause, so this update cannot change a
        // row's key. A null leaveId matches no row, since = NULL is never true.
        String whereLeaveId = entity.leaveId;
        if (whereLeaveId == null) {
            statement.I(11);
        } else {
            statement.x(11, whereLeaveId);
        }
    }

    public LeaveUpdateAdapter(k0.m_2 database, int i) {
        super(database, i);
    }
}
