package app.dao;

/**
 * One placeholder, the mess_type to match; rows of other types stay.
 */
public final class DeleteMessMenusByTypeQuery extends k0.q_2 {
  @Override
  public final String c() {
    final String _query = "DELETE FROM mess_menus WHERE mess_type = ?";
    return _query;
  }

  public DeleteMessMenusByTypeQuery(k0.m_2 database) {
    super(database);
  }
}
