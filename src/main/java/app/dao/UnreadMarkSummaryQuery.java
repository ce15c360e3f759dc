/*
 * Maps each row of a prepared query to a Course.AllData summary and collects the summaries in a
 * list, closing the cursor on every path. Columns are read by position rather than by name. The
 * query's select list must therefore give course id, code, title, type, credits, class id,
 * semester id, course system and unread mark count in exactly that order, or values land in the
 * wrong fields.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UnreadMarkSummaryQuery implements Callable<List<Course.AllData>> {
    public final RoomSQLiteQuery query;
    public final MarksDaoImpl database;

    public UnreadMarkSummaryQuery(MarksDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public final void finalize() {
        this.query.release();
    }

    @Override
    public final List<Course.AllData> call() {
        Cursor cursor = DBUtil.query(this.database.database, this.query, false, null);

        List result;
        try {
            List summaries = new ArrayList(cursor.getCount());

            while(true) {
                if (!cursor.moveToNext()) {
                    result = summaries;
                    break;
                }

                Course.AllData data = new Course.AllData();
                // Every column goes through isNull first, so a NULL unread count stays null rather
                // than becoming 0. Credits is the only column read as a double.
                data.courseId = cursor.isNull(0) ? null : cursor.getInt(0);
                data.courseCode = cursor.isNull(1) ? null : cursor.getString(1);
                data.courseTitle = cursor.isNull(2) ? null : cursor.getString(2);
                data.courseType = cursor.isNull(3) ? null : cursor.getString(3);
                data.credits = cursor.isNull(4) ? null : cursor.getDouble(4);
                data.vtopClassId = cursor.isNull(5) ? null : cursor.getString(5);
                data.semesterId = cursor.isNull(6) ? null : cursor.getString(6);
                data.courseSystem = cursor.isNull(7) ? null : cursor.getString(7);
                data.unreadMarkCount = cursor.isNull(8) ? null : cursor.getInt(8);
                summaries.add(data);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
