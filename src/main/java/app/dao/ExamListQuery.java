package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Exam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ExamListQuery implements Callable<List<Exam>> {
    public final ExamsDaoImpl database;
    public final i1.l query;

    public ExamListQuery(ExamsDaoImpl database, i1.l query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public List<Exam> call() {
        List<Exam> list;
        Cursor cursor = l1.b_2.b(database.database, query);
        try {
            // Positions are found by name once, before the loop, and reused for every row.
            int i = l1.a_2.a("id", cursor);
            int i2 = l1.a_2.a("course_id", cursor);
            int i3 = l1.a_2.a("title", cursor);
            int i4 = l1.a_2.a("start_time", cursor);
            int i5 = l1.a_2.a("end_time", cursor);
            int i6 = l1.a_2.a("venue", cursor);
            int i7 = l1.a_2.a("seat_location", cursor);
            int i8 = l1.a_2.a("seat_number", cursor);
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Exam exam = new Exam();
                exam.id = cursor.getInt(i);
                exam.courseId = cursor.isNull(i2) ? null : cursor.getInt(i2);
                exam.title = cursor.isNull(i3) ? null : cursor.getString(i3);
                // The times are read as 64-bit longs. getInt would truncate values beyond the int
                // range.
                exam.startTime = cursor.isNull(i4) ? null : cursor.getLong(i4);
                exam.endTime = cursor.isNull(i5) ? null : cursor.getLong(i5);
                exam.venue = cursor.isNull(i6) ? null : cursor.getString(i6);
                exam.seatLocation = cursor.isNull(i7) ? null : cursor.getString(i7);
                exam.seatNumber = cursor.isNull(i8) ? null : cursor.getInt(i8);
                list.add(exam);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * query.j() runs only when the garbage collector finalizes this object.
     */
    public void finalize() {
        query.j();
    }
}
