package app.dao;

import com.mitavan.studentcc.models.MessMenu;

/**
 * Binds MessMenu fields to the insert statement. Placeholder positions 1 to 8 must follow the
 * column order in c().
 */
public final class MessMenuInsertionAdapter extends k0.d_2 {
  public MessMenuInsertionAdapter(k0.m_2 database, int version_) {
    super(database, version_);
  }

  @Override
  public String c() {
    // nullif binds NULL in place of an id of 0; OR REPLACE overwrites a row that conflicts on a
    // key.
    return "INSERT OR REPLACE INTO `mess_menus` (`id`,`mess_type`,`day`,`breakfast`,`lunch`,`snacks`,`dinner`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public void e(final q0.f_2 statement, final Object o) {
    final MessMenu entity = (MessMenu) o;
    statement.l0(1, entity.id);
    if (entity.messType == null) {
      statement.I(2);
    } else {
      statement.x(2, entity.messType);
    }
    if (entity.day == null) {
      statement.I(3);
    } else {
      statement.x(3, entity.day);
    }
    if (entity.breakfast == null) {
      statement.I(4);
    } else {
      statement.x(4, entity.breakfast);
    }
    if (entity.lunch == null) {
      statement.I(5);
    } else {
      statement.x(5, entity.lunch);
    }
    if (entity.snacks == null) {
      statement.I(6);
    } else {
      statement.x(6, entity.snacks);
    }
    if (entity.dinner == null) {
      statement.I(7);
    } else {
      statement.x(7, entity.dinner);
    }
    statement.l0(8, entity.lastUpdated);
  }
}
