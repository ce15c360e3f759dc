/*
 * Runs the held query and copies the first row's four columns into an Exam.AllData: course code
 * and title as strings, start and end times as Long. Only the first row is read, and the cursor is
 * closed on every path, including when the exception is thrown.
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Exam;

import java.util.concurrent.Callable;

public final class FirstExamQuery implements Callable {
    public final ExamsDaoImpl dao;
    public final i1.l query;

    @Override
    public final void finalize() {
        this.query.j();
    }

    public FirstExamQuery(ExamsDaoImpl examsDaoImpl, i1.l roomSQLiteQuery) {
        this.dao = examsDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Exam.AllData allData = null;
        Cursor cursor = l1.b_2.b(this.dao.database, this.query);
        try {
            boolean found = true;
            if (cursor.moveToFirst()) {
                allData = new Exam.AllData();
                Long l = null;
                if (cursor.isNull(0)) {
                    allData.courseCode = null;
                } else {
                    allData.courseCode = cursor.getString(0);
                }
                if (cursor.isNull(1)) {
                    allData.courseTitle = null;
                } else {
                    allData.courseTitle = cursor.getString(1);
                }
                // Times are boxed as Long so that a NULL column stays null instead of being read
                // as a number.
                allData.startTime = cursor.isNull(2) ? null : Long.valueOf(cursor.getLong(2));
                if (!cursor.isNull(3)) {
                    l = Long.valueOf(cursor.getLong(3));
                }
                allData.endTime = l;
            } else {
                found = false;
            }
            // found is false only when there is no row at all; a row whose four columns are all
            // NULL still returns an AllData with null fields, while ExamBooleanQuery throws for a
            // NULL value.
            if (found) {
                return allData;
            }
            throw new k1.a_2("Query returned empty result set: " + this.query.e());
        } finally {
            cursor.close();
        }
    }
}
