package app.dao;

import com.mitavan.studentcc.models.MessMenu;

/**
 * Writes a MessMenu back over the row with the same id. UPDATE OR ABORT fails the statement on a
 * constraint conflict.
 */
public final class MessMenuUpdateAdapter extends k0.d_2 {
  @Override
  public final String c() {
    return "UPDATE OR ABORT `mess_menus` SET `id` = ?,`mess_type` = ?,`day` = ?,`breakfast` = ?,`lunch` = ?,`snacks` = ?,`dinner` = ?,`last_updated` = ? WHERE `id` = ?";
  }

  @Override
  public final void e(final q0.f_2 statement, final Object item) {
    final MessMenu entity = (MessMenu) item;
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
    // Placeholder 9 is the WHERE id and takes the same id as placeholder 1, so the matched row
    // keeps its id.
    statement.l0(9, entity.id);
  }

  public MessMenuUpdateAdapter(k0.m_2 database, int type) {
    super(database, type);
  }
}
