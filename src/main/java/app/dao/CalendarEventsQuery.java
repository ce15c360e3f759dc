/*
 * Runs the statement it was built with against the dao's database and turns each cursor row into a
 * CalendarEvent, returning them in cursor order as an ArrayList. As a Callable it does nothing
 * until call() is invoked, so the caller decides which thread runs the query. The statement stays
 * referenced for the object's whole life and is passed to its j method only from finalize.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.CalendarEvent;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class CalendarEventsQuery implements Callable {
    public final CalendarEventDaoImpl dao;
    public final i1.l statement;

    public CalendarEventsQuery(CalendarEventDaoImpl calendarEventDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = calendarEventDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        i1.l acquire = this.statement;
        Cursor withChain = l1.b_2.b(this.dao.database, acquire);
        try {
            // Each column is found by name once, before the loop, and the returned int is reused
            // for every row, so the query's column order does not matter here.
            int columnIndexOrThrow = l1.a_2.a("id", withChain);
            int columnIndexOrThrow2 = l1.a_2.a("month", withChain);
            int columnIndexOrThrow3 = l1.a_2.a("date", withChain);
            int columnIndexOrThrow4 = l1.a_2.a("text", withChain);
            int columnIndexOrThrow5 = l1.a_2.a("type", withChain);
            int columnIndexOrThrow6 = l1.a_2.a("color", withChain);
            int columnIndexOrThrow7 = l1.a_2.a("category", withChain);
            // getCount() only sizes the list; an empty result gives an empty list, not null.
            ArrayList arrayList = new ArrayList(withChain.getCount());
            while (withChain.moveToNext()) {
                CalendarEvent calendarEvent = new CalendarEvent();
                // id and date are read with getInt and no null check, while month, text, type,
                // color and category each turn a NULL column into a null field.
                calendarEvent.id = withChain.getInt(columnIndexOrThrow);
                boolean isNull = withChain.isNull(columnIndexOrThrow2);
                if (isNull) {
                    calendarEvent.month = null;
                } else {
                    calendarEvent.month = withChain.getString(columnIndexOrThrow2);
                }
                calendarEvent.date = withChain.getInt(columnIndexOrThrow3);
                if (withChain.isNull(columnIndexOrThrow4)) {
                    calendarEvent.text = null;
                } else {
                    calendarEvent.text = withChain.getString(columnIndexOrThrow4);
                }
                if (withChain.isNull(columnIndexOrThrow5)) {
                    calendarEvent.type = null;
                } else {
                    calendarEvent.type = withChain.getString(columnIndexOrThrow5);
                }
                if (withChain.isNull(columnIndexOrThrow6)) {
                    calendarEvent.color = null;
                } else {
                    calendarEvent.color = withChain.getString(columnIndexOrThrow6);
                }
                if (withChain.isNull(columnIndexOrThrow7)) {
                    calendarEvent.category = null;
                } else {
                    calendarEvent.category = withChain.getString(columnIndexOrThrow7);
                }
                arrayList.add(calendarEvent);
            }
            return arrayList;
        } finally {
            // Inside finally, so the cursor is closed even when a read throws partway through the
            // rows.
            withChain.close();
        }
    }

    /**
     * The garbage collector calls finalize at most once and at no fixed time, so j on the
     * statement happens after every call() this object will make.
     */
    @Override
    public final void finalize() {
        this.statement.j();
    }
}
