package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.Timetable;

/**
 * Insertion adapter for Timetable entities.
 */
public final class TimetableInsertAdapter extends EntityInsertionAdapter {

    public TimetableInsertAdapter(RoomDatabase database, int i) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // With OR ABORT, a nonzero id that violates a constraint fails the statement rather than
        // replacing the row, unlike the leave insert.
        return "INSERT OR ABORT INTO `timetable` (`id`,`start_time`,`end_time`,`sunday`,`monday`,`tuesday`,`wednesday`,`thursday`,`friday`,`saturday`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // Parameter numbers 1 to 10 follow the column list in createQuery() in order. Adding or moving a
        // column there means renumbering every bind below.
        Timetable row = (Timetable) obj;

        // id: an id of 0 becomes NULL through nullif, so a new id is generated
        statement.bindLong(1, row.id);

        // start_time: text
        if (row.startTime == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, row.startTime);
        }

        // end_time: text
        if (row.endTime == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, row.endTime);
        }

        // sunday: nullable Integer -> bind as long or NULL
        if (row.sunday == null) {
            // Each day field takes the null branch first, so a missing value is never passed to
            // bindLong. This matches the null checks in TimetableQueryCallable.
            statement.bindNull(4);
        } else {
            statement.bindLong(4, row.sunday);
        }

        // monday: nullable Integer -> bind as long or NULL
        if (row.monday == null) {
            statement.bindNull(5);
        } else {
            statement.bindLong(5, row.monday);
        }

        // tuesday: nullable Integer -> bind as long or NULL
        if (row.tuesday == null) {
            statement.bindNull(6);
        } else {
            statement.bindLong(6, row.tuesday);
        }

        // wednesday: nullable Integer -> bind as long or NULL
        if (row.wednesday == null) {
            statement.bindNull(7);
        } else {
            statement.bindLong(7, row.wednesday);
        }

        // thursday: nullable Integer -> bind as long or NULL
        if (row.thursday == null) {
            statement.bindNull(8);
        } else {
            statement.bindLong(8, row.thursday);
        }

        // friday: nullable Integer -> bind as long or NULL
        if (row.friday == null) {
            statement.bindNull(9);
        } else {
            statement.bindLong(9, row.friday);
        }

        // saturday: nullable Integer -> bind as long or NULL
        if (row.saturday == null) {
            statement.bindNull(10);
        } else {
            statement.bindLong(10, row.saturday);
        }
    }
}
