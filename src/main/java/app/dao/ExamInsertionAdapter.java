package app.dao;

import com.mitavan.studentcc.models.Exam;

public final class ExamInsertionAdapter extends k0.d_2 {
  @Override
  public final String c() {
    // nullif(?, 0) stores an id of 0 as NULL; any other id, such as 7, is stored as given.
    return "INSERT OR ABORT INTO `exams` (`id`,`course_id`,`title`,`start_time`,`end_time`,`venue`,`seat_location`,`seat_number`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public final void e(final q0.f_2 statement, final Object item) {
    final Exam entity = (Exam) item;
    statement.l0(1, entity.id);
    if (entity.courseId == null) {
      statement.I(2);
    } else {
      // The null check must come first: intValue() on a null Integer throws NullPointerException.
      // seatNumber below works the same way.
      statement.l0(2, entity.courseId.intValue());
    }
    if (entity.title == null) {
      statement.I(3);
    } else {
      statement.x(3, entity.title);
    }
    if (entity.startTime == null) {
      statement.I(4);
    } else {
      statement.l0(4, entity.startTime);
    }
    if (entity.endTime == null) {
      statement.I(5);
    } else {
      statement.l0(5, entity.endTime);
    }
    if (entity.venue == null) {
      statement.I(6);
    } else {
      statement.x(6, entity.venue);
    }
    if (entity.seatLocation == null) {
      statement.I(7);
    } else {
      statement.x(7, entity.seatLocation);
    }
    if (entity.seatNumber == null) {
      statement.I(8);
    } else {
      statement.l0(8, entity.seatNumber.intValue());
    }
  }

  public ExamInsertionAdapter(k0.m_2 database, int type) {
    super(database, type);
  }
}
