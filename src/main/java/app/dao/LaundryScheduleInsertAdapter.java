package app.dao;

import com.mitavan.studentcc.models.LaundrySchedule;

import k0.d_2;
import k0.m_2;
import q0.f_2;

public final class LaundryScheduleInsertAdapter extends d_2 {

  public LaundryScheduleInsertAdapter(m_2 db, int insertionAdapterKey) {
    super(db, insertionAdapterKey);
  }

  @Override
  public final String c() {
    // With OR REPLACE, a row clashing on a unique key is replaced instead of failing. An id of 0
    // becomes NULL through nullif.
    return "INSERT OR REPLACE INTO `laundry_schedules` (`id`,`block`,`date`,`room_number`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?)";
  }

  @Override
  public final void e(f_2 statement, Object o) {
    LaundrySchedule entity = (LaundrySchedule) o;
    statement.l0(1, entity.id);
    if(entity.block == null) {
      statement.I(2);
    } else {
      statement.x(2, entity.block);
    }

    if(entity.date == null) {
      statement.I(3);
    } else {
      statement.x(3, entity.date);
    }

    if(entity.roomNumber == null) {
      statement.I(4);
    } else {
      statement.x(4, entity.roomNumber);
    }

    // lastUpdated has no null branch, unlike the text columns.
    statement.l0(5, entity.lastUpdated);
  }
}
