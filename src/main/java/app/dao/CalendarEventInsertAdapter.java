/*
 * Maps a CalendarEvent onto the positional parameters of a single-row insert into calendar_events;
 * the base adapter prepares createQuery() once and calls bind() for each event it inserts.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.CalendarEvent;

public final class CalendarEventInsertAdapter extends EntityInsertionAdapter {
    public CalendarEventInsertAdapter(RoomDatabase db, int i) {
        super(db);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL and leaves any other id unchanged, so id 0
        // inserts a NULL id while id 5 inserts 5; OR ABORT makes a constraint conflict fail the
        // statement.
        return "INSERT OR ABORT INTO `calendar_events` (`id`,`month`,`date`,`text`,`type`,`color`,`category`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement binder, Object o) {
        CalendarEvent value = (CalendarEvent) o;
        // Positions follow the column list: 1 id, 2 month, 3 date, 4 text, 5 type, 6 color, 7
        // category. id and date bind without a null check; the string fields bind NULL when null.
        binder.bindLong(1, value.id);
        if (value.month == null) {
            binder.bindNull(2);
        } else {
            binder.bindString(2, value.month);
        }
        binder.bindLong(3, value.date);
        if (value.text == null) {
            binder.bindNull(4);
        } else {
            binder.bindString(4, value.text);
        }
        if (value.type == null) {
            binder.bindNull(5);
        } else {
            binder.bindString(5, value.type);
        }
        if (value.color == null) {
            binder.bindNull(6);
        } else {
            binder.bindString(6, value.color);
        }
        if (value.category == null) {
            binder.bindNull(7);
        } else {
            binder.bindString(7, value.category);
        }
    }
}
