package app.dao;

import com.mitavan.studentcc.models.Staff;

import k0.d_2;
import k0.m_2;
import q0.f_2;

public final class StaffInsertAdapter extends d_2 {

  public StaffInsertAdapter(m_2 db, int insertionAdapterKey) {
    super(db, insertionAdapterKey);
  }

  @Override
  public final String c() {
    // An id of 0 becomes NULL through nullif. A conflicting row makes the insert abort instead of
    // overwriting.
    return "INSERT OR ABORT INTO `staff` (`id`,`type`,`key`,`value`) VALUES (nullif(?, 0),?,?,?)";
  }

  @Override
  public final void e(f_2 statement, Object o) {
    Staff entity = (Staff) o;
    // Positions 1 to 4 follow the column list in c().
    statement.l0(1, entity.id);
    if(entity.type == null) {
      statement.I(2);
    } else {
      statement.x(2, entity.type);
    }

    if(entity.key == null) {
      statement.I(3);
    } else {
      statement.x(3, entity.key);
    }

    if(entity.value == null) {
      statement.I(4);
    } else {
      statement.x(4, entity.value);
    }
  }
}
