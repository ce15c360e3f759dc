package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Leave;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Rows keep the order the statement returns. For getAll that is from_date descending.
 */
public final class LeaveQueryCallable implements Callable {
    public final LeaveDaoImpl dao;
    public final k0.o_2 statement;

    public LeaveQueryCallable(LeaveDaoImpl dao, k0.o_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        Cursor cursor = n0.b_2.b(this.dao.database, this.statement);

        try {
            int leaveIdIndex = n0.a_2.a("leave_id", cursor);
            int fromDateIndex = n0.a_2.a("from_date", cursor);
            int toDateIndex = n0.a_2.a("to_date", cursor);
            int leaveTypeIndex = n0.a_2.a("leave_type", cursor);
            int reasonIndex = n0.a_2.a("reason", cursor);
            int visitPlaceIndex = n0.a_2.a("visit_place", cursor);
            int statusIndex = n0.a_2.a("status", cursor);
            int remarksIndex = n0.a_2.a("remarks", cursor);
            int appliedDateIndex = n0.a_2.a("applied_date", cursor);
            int lastUpdatedIndex = n0.a_2.a("last_updated", cursor);

            // The list is sized to the row count. An empty table gives an empty list.
            ArrayList<Leave> leaves = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                Leave leave = new Leave();

                // leave_id is text and may come back null, unlike the integer ids of the other
                // tables.
                if (cursor.isNull(leaveIdIndex)) {
                    leave.leaveId = null;
                } else {
                    leave.leaveId = cursor.getString(leaveIdIndex);
                }

                if (cursor.isNull(fromDateIndex)) {
                    leave.fromDate = null;
                } else {
                    leave.fromDate = cursor.getString(fromDateIndex);
                }

                if (cursor.isNull(toDateIndex)) {
                    leave.toDate = null;
                } else {
                    leave.toDate = cursor.getString(toDateIndex);
                }

                if (cursor.isNull(leaveTypeIndex)) {
                    leave.leaveType = null;
                } else {
                    leave.leaveType = cursor.getString(leaveTypeIndex);
                }

                if (cursor.isNull(reasonIndex)) {
                    leave.reason = null;
                } else {
                    leave.reason = cursor.getString(reasonIndex);
                }

                if (cursor.isNull(visitPlaceIndex)) {
                    leave.visitPlace = null;
                } else {
                    leave.visitPlace = cursor.getString(visitPlaceIndex);
                }

                if (cursor.isNull(statusIndex)) {
                    leave.status = null;
                } else {
                    leave.status = cursor.getString(statusIndex);
                }

                if (cursor.isNull(remarksIndex)) {
                    leave.remarks = null;
                } else {
                    leave.remarks = cursor.getString(remarksIndex);
                }

                if (cursor.isNull(appliedDateIndex)) {
                    leave.appliedDate = null;
                } else {
                    leave.appliedDate = cursor.getString(appliedDateIndex);
                }

                // last_updated goes straight into a long with no null branch. This matches the
                // unconditional bind of parameter 10 in LeaveInsertAdapter.
                leave.lastUpdated = cursor.getLong(lastUpdatedIndex);

                leaves.add(leave);
            }

            return leaves;
        } finally {
            // Closing in finally releases the cursor even if a getter throws mid-row.
            cursor.close();
        }
    }

    /**
     * The statement's n() runs only here, not after each call(), so call() can be repeated on it.
     */
    @Override
    public final void finalize() {
        this.statement.n();
    }
}
