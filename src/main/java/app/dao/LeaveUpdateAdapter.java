/*
 * Binds a Leave to an UPDATE that overwrites all ten columns of the row with a matching leave_id,
 * aborting on a constraint conflict. Parameters 1 to 10 follow the SET list in order and parameter
 * 11 feeds the WHERE clause. Adding a column means binding it before the WHERE value and moving
 * that value to the next index.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.Leave;

public final class LeaveUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `leave` SET `leave_id` = ?,`from_date` = ?,`to_date` = ?,`leave_type` = ?,`reason` = ?,`visit_place` = ?,`status` = ?,`remarks` = ?,`applied_date` = ?,`last_updated` = ? WHERE `leave_id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // An object of any other type fails here with ClassCastException before anything is bound.
        Leave entity = (Leave) obj;
        String leaveId = entity.leaveId;
        // Null text fields become SQL NULL, so an update can clear a column.
        if (leaveId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, leaveId);
        }
        String fromDate = entity.fromDate;
        if (fromDate == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, fromDate);
        }
        String toDate = entity.toDate;
        if (toDate == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, toDate);
        }
        String leaveType = entity.leaveType;
        if (leaveType == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, leaveType);
        }
        String reason = entity.reason;
        if (reason == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, reason);
        }
        String visitPlace = entity.visitPlace;
        if (visitPlace == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, visitPlace);
        }
        String status = entity.status;
        if (status == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, status);
        }
        String remarks = entity.remarks;
        if (remarks == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, remarks);
        }
        String appliedDate = entity.appliedDate;
        if (appliedDate == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, appliedDate);
        }
        statement.bindLong(10, entity.lastUpdated);
        // leave_id is read again for the WHERE clause. When it is null the clause becomes leave_id
        // = NULL, which matches no row, so nothing is updated.
        String whereLeaveId = entity.leaveId;
        if (whereLeaveId == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, whereLeaveId);
        }
    }

    public LeaveUpdateAdapter(RoomDatabase database, int i) {
        super(database);
    }
}
