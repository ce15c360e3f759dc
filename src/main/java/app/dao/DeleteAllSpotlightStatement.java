package app.dao;

import k0.m_2;
import k0.q_2;

public final class DeleteAllSpotlightStatement extends q_2 {

  public DeleteAllSpotlightStatement(m_2 db) {
    super(db);
  }

  @Override
  public final String c() {
    // No WHERE clause, so every spotlight row is removed, read or not.
    return "DELETE FROM spotlight";
  }
}
