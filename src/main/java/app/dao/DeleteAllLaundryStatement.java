/*
 * Returns from c() the SQL that removes every row of laundry_schedules, and passes the database to
 * the superclass.
 */
package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;

public final class DeleteAllLaundryStatement extends i1.n_2 {
  public DeleteAllLaundryStatement(AppDatabase database) {
    super(database);
  }

  @Override
  public String c() {
    return "DELETE FROM laundry_schedules";
  }
}
