/*
 * Runs a prepared query and builds a list of Spotlight objects that hold only id and signature,
 * read from columns 0 and 1. The other fields are not set here. An empty result gives an empty
 * list, the cursor is closed in finally, and the query is released when this object is finalized.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Spotlight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class SpotlightSignatureListCallable implements Callable {

  public final SpotlightDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public SpotlightSignatureListCallable(SpotlightDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final void finalize() {
    statement.release();
  }

  @Override
  public final Object call() {
    Cursor _cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      List<Spotlight> _result = new ArrayList<Spotlight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Spotlight _item;
        _item = new Spotlight();
        _item.id = _cursor.getInt(0);
        // A NULL signature stays null rather than being read as a number.
        if (_cursor.isNull(1)) {
          _item.signature = null;
        } else {
          _item.signature = _cursor.getInt(1);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
