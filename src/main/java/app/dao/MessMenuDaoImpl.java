package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.MessMenuDao;

import java.util.ArrayList;

public final class MessMenuDaoImpl implements MessMenuDao {
  public final k0.m_2 __db;

  public final MessMenuInsertionAdapter __insertionAdapterOfMessMenu;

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
  public final m4.e_2 insertAll(final ArrayList menus) {
    return new m4.e_2(new InsertMessMenusCallable(this, menus), 1);
  }

  @Override
  public final m4.e_2 deleteByMessType(final String messType) {
    // Nothing is deleted now; the delete runs only when the callable is called.
    return new m4.e_2(new DeleteMessMenusByTypeCallable(this, messType), 1);
  }

  @Override
  public final r4.b_2 getByMessType(final String messType) {
    // Days sort Monday to Sunday by exact, case-sensitive name. Any other day value gives NULL,
    // which SQLite sorts before Monday in ascending order.
    final String _sql = "SELECT * FROM mess_menus WHERE mess_type = ? ORDER BY CASE day WHEN 'Monday' THEN 1 WHEN 'Tuesday' THEN 2 WHEN 'Wednesday' THEN 3 WHEN 'Thursday' THEN 4 WHEN 'Friday' THEN 5 WHEN 'Saturday' THEN 6 WHEN 'Sunday' THEN 7 END";
    // The 1 matches the single `?` in the SQL; keep the two equal when editing the query.
    final k0.o_2 _statement = k0.o_2.h(1, _sql);
    int _argIndex = 1;
    if (messType == null) {
      _statement.I(_argIndex);
    } else {
      _statement.x(_argIndex, messType);
    }
    return m0.d_2.b(new MessMenuListQuery(this, _statement));
  }

  @Override
  public final r4.b_2 getByMessTypeAndDay(final String messType, final String day) {
    final String _sql = "SELECT * FROM mess_menus WHERE mess_type = ? AND day = ?";
    // Both placeholders are filled in order: 1 is mess_type, 2 is day.
    final k0.o_2 _statement = k0.o_2.h(2, _sql);
    int _argIndex = 1;
    if (messType == null) {
      _statement.I(_argIndex);
    } else {
      _statement.x(_argIndex, messType);
    }
    _argIndex = 2;
    if (day == null) {
      _statement.I(_argIndex);
    } else {
      _statement.x(_argIndex, day);
    }
    return m0.d_2.b(new MessMenuByIdQuery(this, _statement));
  }
}
