package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.Leave;

/**
 * Insertion adapter for Leave entities; an existing row with the same id is replaced.
 */
public final class LeaveInsertAdapter extends EntityInsertionAdapter {

    public LeaveInsertAdapter(RoomDatabase database, int i) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // Unlike the timetable insert, a conflict does not fail the batch. SQLite deletes the
        // conflicting row and then inserts the new one, so re-inserting the same leaves adds no
        // duplicates.
        return "INSERT OR REPLACE INTO `leave` (`leave_id`,`from_date`,`to_date`,`leave_type`,`reason`,`visit_place`,`status`,`remarks`,`applied_date`,`last_updated`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // Parameter numbers 1 to 10 follow the column list in createQuery() in order. A new column must be
        // appended there and bound at the next index here.
        Leave row = (Leave) obj;

        // leave_id: text
        if (row.leaveId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, row.leaveId);
        }

        // from_date: text
        if (row.fromDate == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, row.fromDate);
        }

        // to_date: text
        if (row.toDate == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, row.toDate);
        }

        // leave_type: text
        if (row.leaveType == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, row.leaveType);
        }

        // reason: text
        if (row.reason == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, row.reason);
        }

        // visit_place: text
        if (row.visitPlace == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, row.visitPlace);
        }

        // status: text
        if (row.status == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, row.status);
        }

        // remarks: text
        if (row.remarks == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, row.remarks);
        }

        // applied_date: text
        if (row.appliedDate == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, row.appliedDate);
        }

        // last_updated: long
        statement.bindLong(10, row.lastUpdated);
    }
}
