package app.dao;

import com.mitavan.studentcc.models.MessMenu;

public final class MessMenuDeletionAdapter extends k0.d_2 {
  public MessMenuDeletionAdapter(k0.m_2 database, int version_) {
    super(database, version_);
  }

  @Override
  public String c() {
    // Matches on id alone; no other field of the passed MessMenu is bound.
    return "DELETE FROM `mess_menus` WHERE `id` = ?";
  }

  @Override
  public void e(final q0.f_2 statement, final Object o) {
    statement.l0(1, ((MessMenu) o).id);
  }
}
