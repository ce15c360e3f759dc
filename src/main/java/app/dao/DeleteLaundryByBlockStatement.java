/*
 * Returns from c() the SQL that removes the laundry_schedules rows matching one block, whose
 * single ? must be bound before execution.
 */
package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;

public final class DeleteLaundryByBlockStatement extends i1.n_2 {
  public DeleteLaundryByBlockStatement(AppDatabase database) {
    super(database);
  }

  @Override
  public String c() {
    return "DELETE FROM laundry_schedules WHERE block = ?";
  }
}
