package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.MessMenu;

import java.util.concurrent.Callable;

/**
 * Reads at most one MessMenu. Extra rows are ignored, and an empty result throws instead of
 * returning null.
 */
public final class MessMenuByIdQuery implements Callable {
  public final MessMenuDaoImpl dao;

  public final k0.o_2 query;

  public MessMenuByIdQuery(MessMenuDaoImpl dao, k0.o_2 query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public Object call() {
    final Cursor _cursor = n0.b_2.b(dao.database, query);
    try {
      // Indexes are looked up by column name once, before the row is read.
      final int _cursorIndexOfId = n0.a_2.a("id", _cursor);
      final int _cursorIndexOfMessType = n0.a_2.a("mess_type", _cursor);
      final int _cursorIndexOfDay = n0.a_2.a("day", _cursor);
      final int _cursorIndexOfBreakfast = n0.a_2.a("breakfast", _cursor);
      final int _cursorIndexOfLunch = n0.a_2.a("lunch", _cursor);
      final int _cursorIndexOfSnacks = n0.a_2.a("snacks", _cursor);
      final int _cursorIndexOfDinner = n0.a_2.a("dinner", _cursor);
      final int _cursorIndexOfLastUpdated = n0.a_2.a("last_updated", _cursor);
      final MessMenu _result;
      if (_cursor.moveToFirst()) {
        _result = new MessMenu();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        // NULL text columns stay null; id and last_updated are read without a null check.
        if (_cursor.isNull(_cursorIndexOfMessType)) {
          _result.messType = null;
        } else {
          _result.messType = _cursor.getString(_cursorIndexOfMessType);
        }
        if (_cursor.isNull(_cursorIndexOfDay)) {
          _result.day = null;
        } else {
          _result.day = _cursor.getString(_cursorIndexOfDay);
        }
        if (_cursor.isNull(_cursorIndexOfBreakfast)) {
          _result.breakfast = null;
        } else {
          _result.breakfast = _cursor.getString(_cursorIndexOfBreakfast);
        }
        if (_cursor.isNull(_cursorIndexOfLunch)) {
          _result.lunch = null;
        } else {
          _result.lunch = _cursor.getString(_cursorIndexOfLunch);
        }
        if (_cursor.isNull(_cursorIndexOfSnacks)) {
          _result.snacks = null;
        } else {
          _result.snacks = _cursor.getString(_cursorIndexOfSnacks);
        }
        if (_cursor.isNull(_cursorIndexOfDinner)) {
          _result.dinner = null;
        } else {
          _result.dinner = _cursor.getString(_cursorIndexOfDinner);
        }
        _result.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
      } else {
        _result = null;
      }
      // Callers never get null: an empty result raises m0.a_2 carrying the query text.
      if (_result == null) {
        throw new m0.a_2("Query returned empty result set: ".concat(query.e()));
      }
      return _result;
    } finally {
      // Closed in finally, including when the empty-result exception is thrown.
      _cursor.close();
    }
  }

  @Override
  public void finalize() {
    query.n();
  }
}
