/*
 * Runs the leave query that LeaveDaoImpl.getAll hands in and turns each cursor row into a Leave.
 * It resolves the ten column positions by name once, then copies nine text fields with a null
 * check and last_updated as a long for every row. The cursor is closed in finally whether mapping
 * succeeds or throws, and the statement is released only on finalization. Because of that, the
 * same callable can serve repeated subscriptions to the Single.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Leave;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LeaveQueryCallable implements Callable {
    public final LeaveDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public LeaveQueryCallable(LeaveDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.statement, false, null);

        try {
            // getColumnIndexOrThrow fails at once if a column is missing, so a schema mismatch
            // shows up before any row is read rather than as wrong data. Looking columns up by
            // name also stays correct whatever order SELECT * returns.
            int leaveIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "leave_id");
            int fromDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "from_date");
            int toDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "to_date");
            int leaveTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "leave_type");
            int reasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reason");
            int visitPlaceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visit_place");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int remarksIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remarks");
            int appliedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "applied_date");
            int lastUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_updated");

            // The list is sized to the row count. With zero rows the loop never runs and an empty
            // list, not null, is returned.
            ArrayList<Leave> leaves = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                Leave leave = new Leave();

                // Each text column is checked with isNull first, so a stored NULL reaches the
                // Leave as null.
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

                // last_updated is read as a long with no null check, unlike the text columns;
                // LeaveInsertAdapter always binds it with bindLong.
                leave.lastUpdated = cursor.getLong(lastUpdatedIndex);

                leaves.add(leave);
            }

            // The return happens inside try, so the finally still closes the cursor afterwards,
            // and also when a read throws.
            return leaves;
        } finally {
            cursor.close();
        }
    }

    /**
     * The statement's release() runs only here, not after each call(), so call() can be repeated on it.
     */
    @Override
    public final void finalize() {
        this.statement.release();
    }
}
