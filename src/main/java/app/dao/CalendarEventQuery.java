package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.CalendarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps calendar_events rows. Columns are found by name, so the column order of SELECT * does not
 * matter.
 */
public final class CalendarEventQuery implements Callable<List<CalendarEvent>> {
    public final CalendarEventDaoImpl calendarDao;
    public final k0.o_2 query;

    public CalendarEventQuery(CalendarEventDaoImpl calendarDao, k0.o_2 query) {
        this.calendarDao = calendarDao;
        this.query = query;
    }

    @Override
    public final void finalize() {
        // n() is reached only from finalize. call() itself never calls it.
        this.query.n();
    }

    @Override
    public final List<CalendarEvent> call() {
        Cursor _cursor = n0.b_2.b(this.calendarDao.database, this.query);
        try {
            int _cursorIndexOfId = n0.a_2.a("id", _cursor);
            int _cursorIndexOfMonth = n0.a_2.a("month", _cursor);
            int _cursorIndexOfDate = n0.a_2.a("date", _cursor);
            int _cursorIndexOfText = n0.a_2.a("text", _cursor);
            int _cursorIndexOfEventType = n0.a_2.a("type", _cursor);
            int _cursorIndexOfColor = n0.a_2.a("color", _cursor);
            int _cursorIndexOfCategory = n0.a_2.a("category", _cursor);
            // An empty table gives an empty list, never null.
            List<CalendarEvent> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                CalendarEvent _item = new CalendarEvent();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfMonth)) {
                    _item.month = null;
                } else {
                    _item.month = _cursor.getString(_cursorIndexOfMonth);
                }
                // date is read as an int with no NULL check.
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
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed in finally, so it is released even if mapping a row throws.
            _cursor.close();
        }
    }
}
