/*
 * Reads and writes the calendar_events table: insert and deleteAll run at once on the caller's
 * thread inside a transaction, while getAll only prepares a query and defers the read to a Single.
 * The constructor builds the insert adapter and the shared delete statement on the same database
 * that all three methods use.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.interfaces.CalendarEventDao;
import com.mitavan.studentcc.models.CalendarEvent;

import java.util.List;

public final class CalendarEventDaoImpl implements CalendarEventDao {

    public final RoomDatabase database;

    public final CalendarEventInsertAdapter insertAdapter;

    public final DeleteAllCalendarEventsStatement deleteAllStatement;

    public CalendarEventDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new CalendarEventInsertAdapter(__db, 1);
        this.deleteAllStatement = new DeleteAllCalendarEventsStatement(__db);
    }

    @Override
    public final void insert(final List<CalendarEvent> events) {
        // Room's check that the caller is not inside a suspending transaction, made before the
        // blocking transaction begins.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All events go in inside one transaction; if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the whole list.
            this.insertAdapter.insert(events);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The shared DELETE is acquired before the transaction and released in the outer finally,
        // so it goes back to its holder even if the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public final Single getAll() {
        // Ascending by date with no placeholders, hence the argument count of 0; the query runs
        // only when the returned Single is subscribed.
        final String _sql = "SELECT * FROM calendar_events ORDER BY date";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new CalendarEventQuery(this, _statement));
    }
}
