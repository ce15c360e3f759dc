package app.dao;

import com.mitavan.studentcc.models.Spotlight;

import k0.d_2;
import k0.m_2;
import q0.f_2;

public final class SpotlightInsertAdapter extends d_2 {

  public SpotlightInsertAdapter(m_2 db, int insertionAdapterKey) {
    super(db, insertionAdapterKey);
  }

  @Override
  public final String c() {
    // nullif turns an id of 0 into NULL. OR ABORT makes a conflicting row fail the statement
    // instead of replacing the existing one.
    return "INSERT OR ABORT INTO `spotlight` (`id`,`announcement`,`category`,`link`,`is_read`,`signature`) VALUES (nullif(?, 0),?,?,?,?,?)";
  }

  @Override
  public final void e(f_2 statement, Object o) {
    Spotlight entity = (Spotlight) o;
    // Bind positions 1 to 6 follow the column order in the INSERT above; keep them in step when
    // adding a column.
    statement.l0(1, entity.id);
    if(entity.announcement == null) {
      statement.I(2);
    } else {
      statement.x(2, entity.announcement);
    }

    if(entity.category == null) {
      statement.I(3);
    } else {
      statement.x(3, entity.category);
    }

    if(entity.link == null) {
      statement.I(4);
    } else {
      statement.x(4, entity.link);
    }

    // is_read is stored as 1/0, or NULL when unknown
    final Integer isRead;
    if(entity.isRead == null) {
      isRead = null;
    } else {
      isRead = entity.isRead.booleanValue() ? 1 : 0;
    }
    if(isRead == null) {
      statement.I(5);
    } else {
      statement.l0(5, isRead.intValue());
    }

    if(entity.signature == null) {
      statement.I(6);
    } else {
      statement.l0(6, entity.signature.intValue());
    }
  }
}
