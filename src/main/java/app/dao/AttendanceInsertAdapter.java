/*
 * Writes Attendance rows into the attendance table through Room's insertion adapter. createQuery
 * gives the SQL, and bind fills its parameters from one model object, binding a null boxed field
 * as SQL NULL.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.Attendance;

/**
 * Binds one Attendance to the insert. Parameter indices 1 to 5 follow the column list in createQuery(), so
 * both must change together.
 */
public final class AttendanceInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an Attendance whose id was left at 0 goes in
        // with NULL for id. A nonzero id such as 7 is inserted as given. OR ABORT makes a
        // conflicting row fail the statement.
        return "INSERT OR ABORT INTO `attendance` (`id`,`course_id`,`attended`,`total`,`percentage`) VALUES (nullif(?, 0),?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statementBinder, Object obj) {
        Attendance attendance = (Attendance) obj;
        // id is a primitive int, so it is always bound as a number with no null branch; 0 is then
        // handled by nullif in the SQL.
        statementBinder.bindLong(1, attendance.id);
        Integer num = attendance.courseId;
        if (num == null) {
            statementBinder.bindNull(2);
        } else {
            statementBinder.bindLong(2, num.intValue());
        }
        Integer num2 = attendance.attended;
        if (num2 == null) {
            statementBinder.bindNull(3);
        } else {
            statementBinder.bindLong(3, num2.intValue());
        }
        Integer num3 = attendance.total;
        if (num3 == null) {
            statementBinder.bindNull(4);
        } else {
            statementBinder.bindLong(4, num3.intValue());
        }
        Integer num4 = attendance.percentage;
        if (num4 == null) {
            statementBinder.bindNull(5);
        } else {
            statementBinder.bindLong(5, num4.intValue());
        }
    }

    public AttendanceInsertAdapter(RoomDatabase database, int i) {
        super(database);
    }
}
