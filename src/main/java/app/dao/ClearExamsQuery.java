package app.dao;

/**
 * Deletes every exams row; the statement takes no placeholders.
 */
public final class ClearExamsQuery extends k0.q_2 {
  @Override
  public final String c() {
    final String _query = "DELETE FROM exams";
    return _query;
  }

  public ClearExamsQuery(k0.m_2 database) {
    super(database);
  }
}
