package app.dao;

/**
 * Deletes every receipts row; the statement takes no placeholders.
 */
public final class ClearReceiptsQuery extends k0.q_2 {
  @Override
  public final String c() {
    final String _query = "DELETE FROM receipts";
    return _query;
  }

  public ClearReceiptsQuery(k0.m_2 database) {
    super(database);
  }
}
