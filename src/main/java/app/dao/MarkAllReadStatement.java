package app.dao;

import k0.m_2;
import k0.q_2;

public final class MarkAllReadStatement extends q_2 {

  public MarkAllReadStatement(m_2 db) {
    super(db);
  }

  @Override
  public final String c() {
    // Rows with NULL is_read are left as they are, since IS 0 never matches NULL.
    return "UPDATE spotlight SET is_read = 1 WHERE is_read IS 0";
  }
}
