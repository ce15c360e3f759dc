package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Exam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ExamAllDataListQuery implements Callable<List<Exam.AllData>> {
    public final ExamsDaoImpl database;
    public final i1.l query;

    public ExamAllDataListQuery(ExamsDaoImpl database, i1.l query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public List<Exam.AllData> call() {
        List<Exam.AllData> list;
        Cursor cursor = l1.b_2.b(database.database, query);
        try {
            // Sized to the row count so the list does not grow while it fills.
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Exam.AllData allData = new Exam.AllData();
                allData.courseCode = cursor.isNull(0) ? null : cursor.getString(0);
                allData.slot = cursor.isNull(1) ? null : cursor.getString(1);
                allData.courseTitle = cursor.isNull(2) ? null : cursor.getString(2);
                // The times are read as 64-bit longs. getInt would cut off values beyond the int
                // range.
                allData.startTime = cursor.isNull(3) ? null : cursor.getLong(3);
                allData.endTime = cursor.isNull(4) ? null : cursor.getLong(4);
                allData.venue = cursor.isNull(5) ? null : cursor.getString(5);
                allData.seatLocation = cursor.isNull(6) ? null : cursor.getString(6);
                allData.seatNumber = cursor.isNull(7) ? null : cursor.getInt(7);
                list.add(allData);
            }
        } finally {
            cursor.close();
        }
        return list;
        }

    /**
     * query.j() runs only when the garbage collector finalizes this object, not after call().
     */
    public void finalize() {
        query.j();
    }
}
