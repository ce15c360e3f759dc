/*
 * Provides mess menu storage. The bulk insert and the delete by mess type are deferred
 * Completables wrapping callables that reach back into this object's adapter and shared statement.
 * The two reads bind mess type, and day where needed, into a RoomSQLiteQuery handed to
 * RxRoom.createSingle.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.MessMenuDao;

import java.util.ArrayList;

public final class MessMenuDaoImpl implements MessMenuDao {
  public final RoomDatabase __db;

  public final MessMenuInsertionAdapter __insertionAdapterOfMessMenu;

  /**
   * Shared by deleteByMessType calls; the delete callable binds the type into its single
   * placeholder.
   */
  public final DeleteMessMenusByTypeQuery __preparedStmtOfDeleteByType;

  public MessMenuDaoImpl(AppDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessMenu = new MessMenuInsertionAdapter(__db, 1);
    // built but not kept
    new MessMenuDeletionAdapter(__db, 0);
    new MessMenuUpdateAdapter(__db, 0);
    this.__preparedStmtOfDeleteByType = new DeleteMessMenusByTypeQuery(__db);
    new ClearMessMenusQuery(__db);
  }

  @Override
  public final Completable insertAll(final ArrayList menus) {
    return Completable.fromCallable(new InsertMessMenusCallable(this, menus));
  }

  @Override
  public final Completable deleteByMessType(final String messType) {
    return Completable.fromCallable(new DeleteMessMenusByTypeCallable(this, messType));
  }

  @Override
  public final Single getByMessType(final String messType) {
    // The CASE turns day names into 1 (Monday) through 7 (Sunday), so "Friday" sorts as 5, after
    // "Thursday" as 4. A day value not in the list gives NULL, which SQLite sorts ahead of every
    // number in ascending order.
    final String _sql = "SELECT * FROM mess_menus WHERE mess_type = ? ORDER BY CASE day WHEN 'Monday' THEN 1 WHEN 'Tuesday' THEN 2 WHEN 'Wednesday' THEN 3 WHEN 'Thursday' THEN 4 WHEN 'Friday' THEN 5 WHEN 'Saturday' THEN 6 WHEN 'Sunday' THEN 7 END";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null messType binds NULL, and "mess_type = NULL" is never true, so the list comes back
    // empty.
    if (messType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messType);
    }
    return RxRoom.createSingle(new MessMenuListQuery(this, _statement));
  }

  @Override
  public final Single getByMessTypeAndDay(final String messType, final String day) {
    // The match is exact on both columns; a null for either argument matches no row.
    final String _sql = "SELECT * FROM mess_menus WHERE mess_type = ? AND day = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (messType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messType);
    }
    // The second placeholder is day, in the same order as it appears in the WHERE clause.
    _argIndex = 2;
    if (day == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, day);
    }
    return RxRoom.createSingle(new MessMenuByIdQuery(this, _statement));
  }
}
