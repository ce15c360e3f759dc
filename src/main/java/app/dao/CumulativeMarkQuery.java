/*
 * Runs the prepared cumulative-marks query against the database of a MarksDaoImpl and returns one
 * CumulativeMark per row. MarksDaoImpl.getCumulativeMarks builds it with SELECT * FROM
 * cumulative_marks and wraps it in a Single, so call() runs on subscription. Eleven columns are
 * located by name; the id goes into the constructor and the rest are assigned field by field, with
 * NULLs kept as null. The cursor is closed whether reading succeeds or fails.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.CumulativeMark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CumulativeMarkQuery implements Callable<List<CumulativeMark>> {
    /**
     * Gives access to the database the query runs on; nothing else of the DAO is touched.
     */
    public final MarksDaoImpl marksDao;
    /**
     * Prepared query with any arguments already bound; call() runs it but never releases it.
     */
    public final RoomSQLiteQuery query;

    public CumulativeMarkQuery(MarksDaoImpl marksDao, RoomSQLiteQuery query) {
        this.marksDao = marksDao;
        this.query = query;
    }

    @Override
    public final void finalize() {
        // release() is reached only from finalize. call() itself never calls it.
        this.query.release();
    }

    @Override
    public final List<CumulativeMark> call() {
        // false means the cursor is used directly rather than copied; null means the query has no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(this.marksDao.database, this.query, false, null);
        try {
            // All eleven columns are resolved by name before any row is read; if the result lacks
            // one, getColumnIndexOrThrow throws and no list is returned.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfCourseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "course_code");
            int _cursorIndexOfTheoryTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "theory_total");
            int _cursorIndexOfTheoryMax = CursorUtil.getColumnIndexOrThrow(_cursor, "theory_max");
            int _cursorIndexOfLabTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_total");
            int _cursorIndexOfLabMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_max");
            int _cursorIndexOfProjectTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "project_total");
            int _cursorIndexOfProjectMax = CursorUtil.getColumnIndexOrThrow(_cursor, "project_max");
            int _cursorIndexOfGrandTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "grand_total");
            int _cursorIndexOfGrandMax = CursorUtil.getColumnIndexOrThrow(_cursor, "grand_max");
            int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "grade");
            // Presized to the row count; an empty table yields an empty list.
            List<CumulativeMark> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The id goes into the CumulativeMark constructor rather than being assigned, and
                // is read with getInt without a null check.
                CumulativeMark _item = new CumulativeMark(_cursor.getInt(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfCourseCode)) {
                    _item.courseCode = null;
                } else {
                    _item.courseCode = _cursor.getString(_cursorIndexOfCourseCode);
                }
                // Each score column is read as a double and boxed only when not NULL; a NULL
                // theory_total stays null, so a missing score can be told apart from 0.0.
                if (_cursor.isNull(_cursorIndexOfTheoryTotal)) {
                    _item.theoryTotal = null;
                } else {
                    _item.theoryTotal = Double.valueOf(_cursor.getDouble(_cursorIndexOfTheoryTotal));
                }
                if (_cursor.isNull(_cursorIndexOfTheoryMax)) {
                    _item.theoryMax = null;
                } else {
                    _item.theoryMax = Double.valueOf(_cursor.getDouble(_cursorIndexOfTheoryMax));
                }
                if (_cursor.isNull(_cursorIndexOfLabTotal)) {
                    _item.labTotal = null;
                } else {
                    _item.labTotal = Double.valueOf(_cursor.getDouble(_cursorIndexOfLabTotal));
                }
                if (_cursor.isNull(_cursorIndexOfLabMax)) {
                    _item.labMax = null;
                } else {
                    _item.labMax = Double.valueOf(_cursor.getDouble(_cursorIndexOfLabMax));
                }
                if (_cursor.isNull(_cursorIndexOfProjectTotal)) {
                    _item.projectTotal = null;
                } else {
                    _item.projectTotal = Double.valueOf(_cursor.getDouble(_cursorIndexOfProjectTotal));
                }
                if (_cursor.isNull(_cursorIndexOfProjectMax)) {
                    _item.projectMax = null;
                } else {
                    _item.projectMax = Double.valueOf(_cursor.getDouble(_cursorIndexOfProjectMax));
                }
                if (_cursor.isNull(_cursorIndexOfGrandTotal)) {
                    _item.grandTotal = null;
                } else {
                    _item.grandTotal = Double.valueOf(_cursor.getDouble(_cursorIndexOfGrandTotal));
                }
                if (_cursor.isNull(_cursorIndexOfGrandMax)) {
                    _item.grandMax = null;
                } else {
                    _item.grandMax = Double.valueOf(_cursor.getDouble(_cursorIndexOfGrandMax));
                }
                // grade is copied as text, with NULL kept as null.
                if (_cursor.isNull(_cursorIndexOfGrade)) {
                    _item.grade = null;
                } else {
                    _item.grade = _cursor.getString(_cursorIndexOfGrade);
                }
                // Rows keep the cursor order; the query has no ORDER BY, so that order is whatever
                // SQLite returns.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor on both the return path and any exception.
            _cursor.close();
        }
    }
}
