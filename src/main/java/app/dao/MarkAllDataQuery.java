/*
 * Builds the joined mark listing for MarksDaoImpl.getAllMarkDetails: it runs the prepared
 * marks-courses join on the DAO's database and turns each row into a Mark.AllData. Columns are
 * read by fixed position, so the class depends on the select list of that query rather than on
 * column names. Numeric and text NULLs stay null, and the integer is_read column becomes a
 * nullable Boolean. The cursor is closed whether the read finishes or throws.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MarkAllDataQuery implements Callable<List<Mark.AllData>> {
    public final MarksDaoImpl marksDao;
    public final RoomSQLiteQuery query;

    public MarkAllDataQuery(MarksDaoImpl marksDao, RoomSQLiteQuery query) {
        this.marksDao = marksDao;
        this.query = query;
    }

    /**
     * release() is reached only from finalize. call() itself never calls it.
     */
    @Override
    public final void finalize() {
        this.query.release();
    }

    @Override
    public final List<Mark.AllData> call() {
        // false means no in-memory copy of the cursor; null means no cancellation signal.
        Cursor _cursor = DBUtil.query(this.marksDao.database, this.query, false, null);
        try {
            // Fixed positions 0 to 11 mirror the select list in getAllMarkDetails (courseId,
            // courseCode, courseTitle, courseType, title, score, maxScore, weightage,
            // maxWeightage, average, status, isRead). Adding, removing or reordering a column
            // there without changing these numbers puts values in the wrong fields, and nothing
            // here checks names.
            int _cursorIndexOfCourseId = 0;
            int _cursorIndexOfCourseCode = 1;
            int _cursorIndexOfCourseTitle = 2;
            int _cursorIndexOfCourseType = 3;
            int _cursorIndexOfTitle = 4;
            int _cursorIndexOfScore = 5;
            int _cursorIndexOfMaxScore = 6;
            int _cursorIndexOfWeightage = 7;
            int _cursorIndexOfMaxWeightage = 8;
            int _cursorIndexOfAverage = 9;
            int _cursorIndexOfStatus = 10;
            int _cursorIndexOfIsRead = 11;
            // Capacity equals the row count; with no matching marks the list is empty.
            List<Mark.AllData> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Mark.AllData _item = new Mark.AllData();
                // courseId comes from courses.id through the inner join; each field is set only
                // when its column is not NULL and stays null otherwise.
                if (_cursor.isNull(_cursorIndexOfCourseId)) {
                    _item.courseId = null;
                } else {
                    _item.courseId = Integer.valueOf(_cursor.getInt(_cursorIndexOfCourseId));
                }
                if (_cursor.isNull(_cursorIndexOfCourseCode)) {
                    _item.courseCode = null;
                } else {
                    _item.courseCode = _cursor.getString(_cursorIndexOfCourseCode);
                }
                if (_cursor.isNull(_cursorIndexOfCourseTitle)) {
                    _item.courseTitle = null;
                } else {
                    _item.courseTitle = _cursor.getString(_cursorIndexOfCourseTitle);
                }
                if (_cursor.isNull(_cursorIndexOfCourseType)) {
                    _item.courseType = null;
                } else {
                    _item.courseType = _cursor.getString(_cursorIndexOfCourseType);
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                // Score, maxima, weightage and average are read as doubles and boxed; a NULL score
                // stays null, so a missing score is not turned into 0.0.
                if (_cursor.isNull(_cursorIndexOfScore)) {
                    _item.score = null;
                } else {
                    _item.score = Double.valueOf(_cursor.getDouble(_cursorIndexOfScore));
                }
                if (_cursor.isNull(_cursorIndexOfMaxScore)) {
                    _item.maxScore = null;
                } else {
                    _item.maxScore = Double.valueOf(_cursor.getDouble(_cursorIndexOfMaxScore));
                }
                if (_cursor.isNull(_cursorIndexOfWeightage)) {
                    _item.weightage = null;
                } else {
                    _item.weightage = Double.valueOf(_cursor.getDouble(_cursorIndexOfWeightage));
                }
                if (_cursor.isNull(_cursorIndexOfMaxWeightage)) {
                    _item.maxWeightage = null;
                } else {
                    _item.maxWeightage = Double.valueOf(_cursor.getDouble(_cursorIndexOfMaxWeightage));
                }
                if (_cursor.isNull(_cursorIndexOfAverage)) {
                    _item.average = null;
                } else {
                    _item.average = Double.valueOf(_cursor.getDouble(_cursorIndexOfAverage));
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _item.status = null;
                } else {
                    _item.status = _cursor.getString(_cursorIndexOfStatus);
                }
                // is_read is stored as an integer: NULL gives null, 0 gives false and any other
                // value gives true, so 1 and 2 both map to true.
                Boolean _tmpIsRead = null;
                Integer _tmp = _cursor.isNull(_cursorIndexOfIsRead) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsRead));
                if (_tmp != null) {
                    _tmpIsRead = _tmp != 0;
                }
                _item.isRead = _tmpIsRead;
                _result.add(_item);
            }
            // Rows keep the query's order: course title, then type descending, then mark title.
            return _result;
        } finally {
            // Closed in finally so the cursor is freed on both the normal return and an exception.
            _cursor.close();
        }
    }
}
