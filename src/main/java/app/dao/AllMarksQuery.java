/*
 * Reads every row of a prepared marks query into Mark objects and returns them as a list, closing
 * the cursor even if a read fails. Column indexes are resolved from names before the loop, so the
 * select may order its columns freely. Nullable columns become null fields, and the integer
 * is_read column is turned into a three-state Boolean.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AllMarksQuery implements Callable<List<Mark>> {
    public final RoomSQLiteQuery query;
    public final MarksDaoImpl database;

    public AllMarksQuery(MarksDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public final void finalize() {
        this.query.release();
    }

    @Override
    public final List<Mark> call() {
        Cursor cursor = DBUtil.query(this.database.database, this.query, false, null);

        List result;
        try {
            // Resolved once, outside the loop, so every row reuses the same eleven indexes.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int courseIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "course_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int scoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "score");
            int maxScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "max_score");
            int weightageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "weightage");
            int maxWeightageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "max_weightage");
            int averageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "average");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int isReadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_read");
            int signatureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signature");
            // Presized from the cursor's row count. An empty result yields an empty list, not
            // null.
            List marks = new ArrayList(cursor.getCount());

            while(true) {
                if (!cursor.moveToNext()) {
                    result = marks;
                    break;
                }

                Mark mark = new Mark();
                // id is the only column read without an isNull check.
                mark.id = cursor.getInt(idIndex);
                mark.courseId = cursor.isNull(courseIdIndex) ? null : cursor.getInt(courseIdIndex);
                mark.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                // Scores, weightages and average are read as doubles, so a fractional mark such as
                // 7.5 keeps its fraction.
                mark.score = cursor.isNull(scoreIndex) ? null : cursor.getDouble(scoreIndex);
                mark.maxScore = cursor.isNull(maxScoreIndex) ? null : cursor.getDouble(maxScoreIndex);
                mark.weightage = cursor.isNull(weightageIndex) ? null : cursor.getDouble(weightageIndex);
                mark.maxWeightage = cursor.isNull(maxWeightageIndex) ? null : cursor.getDouble(maxWeightageIndex);
                mark.average = cursor.isNull(averageIndex) ? null : cursor.getDouble(averageIndex);
                mark.status = cursor.isNull(statusIndex) ? null : cursor.getString(statusIndex);
                // Any nonzero value reads as true: 1 or 2 gives true and 0 gives false. NULL
                // leaves isRead null rather than false.
                Integer readFlag = cursor.isNull(isReadIndex) ? null : cursor.getInt(isReadIndex);
                Boolean isRead = readFlag == null ? null : readFlag != 0;
                mark.isRead = isRead;
                // signature is kept as a nullable Integer, with NULL preserved as null.
                mark.signature = cursor.isNull(signatureIndex) ? null : cursor.getInt(signatureIndex);
                marks.add(mark);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
