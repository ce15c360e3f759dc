package app.dao;

import com.mitavan.studentcc.models.LaundrySchedule;

import k0.d_2;
import k0.m_2;
import q0.f_2;

public final class LaundryScheduleDeleteAdapter extends d_2 {

  public LaundryScheduleDeleteAdapter(m_2 db, int insertionAdapterKey) {
    super(db, insertionAdapterKey);
  }

  @Override
  public final String c() {
    // Matches by id alone and ignores the other fields. Unlike the insert, an id of 0 is not
    // turned into NULL here.
    return "DELETE FROM `laundry_schedules` WHERE `id` = ?";
  }

  @Override
  public final void e(f_2 statement, Object o) {
    statement.l0(1, ((LaundrySchedule) o).id);
  }
}
