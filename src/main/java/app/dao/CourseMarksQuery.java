/*
 * Maps each row of a prepared query that carries course and mark columns to a Mark.AllData and
 * returns the list, closing the cursor on every path. Columns are read by fixed position, so the
 * select list must keep this order: course id, code, title and type at 0 to 3, mark title at 4,
 * five numeric values at 5 to 9, status at 10 and is_read at 11.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CourseMarksQuery implements Callable<List<Mark.AllData>> {
    public final RoomSQLiteQuery query;
    public final MarksDaoImpl database;

    public CourseMarksQuery(MarksDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public final void finalize() {
        this.query.release();
    }

    @Override
    public final List<Mark.AllData> call() {
        Cursor cursor = DBUtil.query(this.database.database, this.query, false, null);

        List result;
        try {
            // Presized from the row count. An empty cursor gives an empty list.
            List marks = new ArrayList(cursor.getCount());

            while(true) {
                if (!cursor.moveToNext()) {
                    result = marks;
                    break;
                }

                Mark.AllData data = new Mark.AllData();
                // Each column is tested with isNull first, so a SQL NULL leaves the matching field
                // null.
                data.courseId = cursor.isNull(0) ? null : cursor.getInt(0);
                data.courseCode = cursor.isNull(1) ? null : cursor.getString(1);
                data.courseTitle = cursor.isNull(2) ? null : cursor.getString(2);
                data.courseType = cursor.isNull(3) ? null : cursor.getString(3);
                data.title = cursor.isNull(4) ? null : cursor.getString(4);
                data.score = cursor.isNull(5) ? null : cursor.getDouble(5);
                data.maxScore = cursor.isNull(6) ? null : cursor.getDouble(6);
                data.weightage = cursor.isNull(7) ? null : cursor.getDouble(7);
                data.maxWeightage = cursor.isNull(8) ? null : cursor.getDouble(8);
                data.average = cursor.isNull(9) ? null : cursor.getDouble(9);
                data.status = cursor.isNull(10) ? null : cursor.getString(10);
                // A nonzero is_read reads as true, 0 as false and NULL as null. Unlike
                // AllMarksQuery, no signature column is read.
                Integer readFlag = cursor.isNull(11) ? null : cursor.getInt(11);
                Boolean isRead = readFlag == null ? null : readFlag != 0;
                data.isRead = isRead;
                marks.add(data);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
