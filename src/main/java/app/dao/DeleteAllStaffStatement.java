package app.dao;

import k0.m_2;
import k0.q_2;

public final class DeleteAllStaffStatement extends q_2 {

  public DeleteAllStaffStatement(m_2 db) {
    super(db);
  }

  @Override
  public final String c() {
    // No WHERE clause, so every staff row is removed.
    return "DELETE FROM staff";
  }
}
