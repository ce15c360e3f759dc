package app.dao;

/**
 * Deletes every row of eventhub_events; the statement has no placeholders to fill.
 */
public final class ClearEventHubEventsQuery extends k0.q_2 {
  @Override
  public final String c() {
    final String _query = "DELETE FROM eventhub_events";
    return _query;
  }

  public ClearEventHubEventsQuery(k0.m_2 database) {
    super(database);
  }
}
