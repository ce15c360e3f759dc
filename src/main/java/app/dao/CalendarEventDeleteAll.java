/*
 * c returns SQL that deletes every calendar_events row, and the constructor passes the database
 * straight to the superclass.
 */
package app.dao;

public final class CalendarEventDeleteAll extends i1.n_2 {
  public CalendarEventDeleteAll(i1.j_2 database) {
    super(database);
  }

  @Override
  public final String c() {
    final String query = "DELETE FROM calendar_events";
    return query;
  }
}
