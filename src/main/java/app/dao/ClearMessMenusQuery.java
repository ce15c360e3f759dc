package app.dao;

/**
 * Deletes every mess_menus row whatever its mess_type; the statement has no placeholders.
 */
public final class ClearMessMenusQuery extends k0.q_2 {
  @Override
  public final String c() {
    final String _query = "DELETE FROM mess_menus";
    return _query;
  }

  public ClearMessMenusQuery(k0.m_2 database) {
    super(database);
  }
}
