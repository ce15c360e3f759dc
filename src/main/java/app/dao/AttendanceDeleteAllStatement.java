/*
 * Supplies two delete-all statements with no parameters. The outer class empties attendance and
 * the nested Records class empties attendance_records, so callers acquire, execute and release
 * without binding anything.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AttendanceDeleteAllStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM attendance";
    }

    public AttendanceDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    /**
     * Supplies the SQL that removes every attendance record, with nothing to bind.
     */
    public static final class Records extends SharedSQLiteStatement {
        public Records(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            return "DELETE FROM attendance_records";
        }
    }
}
