/*
 * Writes Exam objects to the exams table: it supplies the INSERT text, then fills its eight
 * placeholders in column order from one entity. Every wrapped field binds NULL when absent, and
 * the id, a primitive, is bound as is.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.mitavan.studentcc.models.Exam;

public final class ExamInsertionAdapter extends EntityInsertionAdapter {
  @Override
  public final String createQuery() {
    // nullif(?, 0) sends NULL in place of an id of 0. OR ABORT makes a constraint violation fail
    // the statement.
    return "INSERT OR ABORT INTO `exams` (`id`,`course_id`,`title`,`start_time`,`end_time`,`venue`,`seat_location`,`seat_number`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(final SupportSQLiteStatement statement, final Object item) {
    final Exam entity = (Exam) item;
    // The placeholder numbers must follow the column list in createQuery; shifting one would store
    // values in the wrong columns.
    statement.bindLong(1, entity.id);
    if (entity.courseId == null) {
      statement.bindNull(2);
    } else {
      // courseId and seatNumber are unboxed to int, then widened to long for binding.
      statement.bindLong(2, entity.courseId.intValue());
    }
    if (entity.title == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.title);
    }
    if (entity.startTime == null) {
      statement.bindNull(4);
    } else {
      statement.bindLong(4, entity.startTime);
    }
    if (entity.endTime == null) {
      statement.bindNull(5);
    } else {
      statement.bindLong(5, entity.endTime);
    }
    if (entity.venue == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.venue);
    }
    if (entity.seatLocation == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.seatLocation);
    }
    if (entity.seatNumber == null) {
      statement.bindNull(8);
    } else {
      statement.bindLong(8, entity.seatNumber.intValue());
    }
  }

  public ExamInsertionAdapter(RoomDatabase database, int type) {
    super(database);
  }
}
