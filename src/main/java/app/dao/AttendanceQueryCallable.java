/*
 * Runs the stored query against the owner's database when called and maps the first row of the
 * cursor to one Attendance. If no row comes back, it throws instead of returning null.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Attendance;

import java.util.concurrent.Callable;

public final class AttendanceQueryCallable implements Callable<Attendance> {
    public final AttendanceDaoImpl owner;
    public final i1.l statement;

    public AttendanceQueryCallable(AttendanceDaoImpl owner, i1.l statement) {
        this.owner = owner;
        this.statement = statement;
    }

    @Override
    public Attendance call() {
        i1.j_2 db = owner.database;
        i1.l query = statement;
        Cursor cursor = l1.b_2.b(db, query);
        try {
            int idx0 = l1.a_2.a("id", cursor);
            int idx1 = l1.a_2.a("course_id", cursor);
            int idx2 = l1.a_2.a("attended", cursor);
            int idx3 = l1.a_2.a("total", cursor);
            int idx4 = l1.a_2.a("percentage", cursor);
            Attendance result = null;
            // Only the first row is read, and any further rows are ignored.
            if (cursor.moveToFirst()) {
                result = new Attendance();
                // The id column is read without a null check, unlike the four columns below.
                result.id = cursor.getInt(idx0);
                // Checking isNull first keeps a SQL NULL distinct from a stored 0, so each
                // nullable field stays null when its column is empty.
                if (cursor.isNull(idx1)) result.courseId = null;
                else result.courseId = cursor.getInt(idx1);
                if (cursor.isNull(idx2)) result.attended = null;
                else result.attended = cursor.getInt(idx2);
                if (cursor.isNull(idx3)) result.total = null;
                else result.total = cursor.getInt(idx3);
                if (cursor.isNull(idx4)) result.percentage = null;
                else result.percentage = cursor.getInt(idx4);
            }
            // An empty result set raises k1.a_2, with the query's e() text appended to the
            // message. Callers therefore get either a non-null Attendance or an exception.
            if (result == null) {
                throw new k1.a_2("Query returned empty result set: ".concat(query.e()));
            }
            return result;
        } finally {
            // The cursor is closed on every path, including the empty-result throw.
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        // j() on the statement is tied to this object's finalization rather than to call().
        statement.j();
    }
}
