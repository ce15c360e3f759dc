/*
 * Reads the rows of the prepared calendar query from the database of a CalendarEventDaoImpl and
 * builds one CalendarEvent per row. CalendarEventDaoImpl.getAll creates it with a SELECT ordered
 * by date and hands it to RxRoom, so call() runs when the Single is subscribed and the list keeps
 * the cursor's order. Columns are found by name, NULL text columns become null fields, and the
 * cursor is closed even on failure.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.CalendarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CalendarEventQuery implements Callable<List<CalendarEvent>> {
    /**
     * Only its database field is read, to run the query.
     */
    public final CalendarEventDaoImpl calendarDao;
    public final RoomSQLiteQuery query;

    public CalendarEventQuery(CalendarEventDaoImpl calendarDao, RoomSQLiteQuery query) {
        this.calendarDao = calendarDao;
        this.query = query;
    }

    @Override
    public final void finalize() {
        // release() is reached only from finalize. call() itself never calls it.
        this.query.release();
    }

    @Override
    public final List<CalendarEvent> call() {
        // false skips copying the cursor into memory; null passes no cancellation signal.
        Cursor _cursor = DBUtil.query(this.calendarDao.database, this.query, false, null);
        try {
            // Found by name, not position, so column order in the table does not matter; a missing
            // column throws before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            // Capacity matches the row count; no rows gives an empty list.
            List<CalendarEvent> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                CalendarEvent _item = new CalendarEvent();
                // id and date are read as plain ints with no null check, while month, text, type,
                // color and category map NULL to null.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfMonth)) {
                    _item.month = null;
                } else {
                    _item.month = _cursor.getString(_cursorIndexOfMonth);
                }
                _item.date = _cursor.getInt(_cursorIndexOfDate);
                if (_cursor.isNull(_cursorIndexOfText)) {
                    _item.text = null;
                } else {
                    _item.text = _cursor.getString(_cursorIndexOfText);
                }
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getString(_cursorIndexOfEventType);
                }
                if (_cursor.isNull(_cursorIndexOfColor)) {
                    _item.color = null;
                } else {
                    _item.color = _cursor.getString(_cursorIndexOfColor);
                }
                if (_cursor.isNull(_cursorIndexOfCategory)) {
                    _item.category = null;
                } else {
                    _item.category = _cursor.getString(_cursorIndexOfCategory);
                }
                // Rows are added in cursor order, which is the date order of the query from
                // getAll.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed in finally so a failed lookup or read still frees the cursor.
            _cursor.close();
        }
    }
}
