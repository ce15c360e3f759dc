/*
 * Turns the rows of a query over leave columns into a list of Leave objects. call() opens a cursor
 * on the database field of the LeaveDaoImpl with the held query, looks up each column's position
 * by name once, copies every row into a new Leave, and closes the cursor in finally whether or not
 * reading fails. call() never calls j() on the query; only finalize() does, when this callable is
 * collected, so call() can run more than once with the same query.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Leave;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LeaveListCallable implements Callable {
    public final i1.l query;
    public final LeaveDaoImpl dao;

    public LeaveListCallable(LeaveDaoImpl dao, i1.l roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final void finalize() {
        this.query.j();
    }

    @Override
    public final Object call() {
        Cursor cursor = l1.b_2.b(this.dao.database, this.query);
        try {
            // Positions come from l1.a_2.a by column name before the loop and are reused for every
            // row.
            int leaveIdIndex = l1.a_2.a("leave_id", cursor);
            int fromDateIndex = l1.a_2.a("from_date", cursor);
            int toDateIndex = l1.a_2.a("to_date", cursor);
            int leaveTypeIndex = l1.a_2.a("leave_type", cursor);
            int reasonIndex = l1.a_2.a("reason", cursor);
            int visitPlaceIndex = l1.a_2.a("visit_place", cursor);
            int statusIndex = l1.a_2.a("status", cursor);
            int remarksIndex = l1.a_2.a("remarks", cursor);
            int appliedDateIndex = l1.a_2.a("applied_date", cursor);
            int lastUpdatedIndex = l1.a_2.a("last_updated", cursor);
            // The cursor's row count sets the starting capacity; a result with no rows gives an
            // empty list, not null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Leave leave = new Leave();
                // Each text column keeps an SQL NULL as a null field; the same
                // isNull-then-getString pattern repeats for all nine string columns.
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
                // last_updated is the one column without an isNull branch; it is read with getLong
                // directly.
                leave.lastUpdated = cursor.getLong(lastUpdatedIndex);
                arrayList.add(leave);
            }
            return arrayList;
        } finally {
            // Runs on the return path and on any exception thrown while reading rows.
            cursor.close();
        }
    }
}
