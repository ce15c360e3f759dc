/*
 * Inserts a list of CumulativeMark rows through the DAO's cumulativeMarkInsertAdapter as one
 * transaction; MarksDaoImpl.insertCumulativeMarks wraps it in a Completable.
 */
package app.dao;

import com.mitavan.studentcc.models.CumulativeMark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class InsertCumulativeMarksTask implements Callable<Void> {
    public final MarksDaoImpl marksDao;
    public final List<CumulativeMark> marks;

    public InsertCumulativeMarksTask(MarksDaoImpl marksDao, ArrayList<CumulativeMark> marks) {
        this.marksDao = marksDao;
        this.marks = marks;
    }

    @Override
    public final Void call() {
        this.marksDao.database.beginTransaction();
        try {
            this.marksDao.cumulativeMarkInsertAdapter.insert(this.marks);
            this.marksDao.database.setTransactionSuccessful();
            // The finally still runs after this return; since success was marked first,
            // endTransaction commits. If insert throws, the whole list is rolled back.
            return null;
        } finally {
            this.marksDao.database.endTransaction();
        }
    }
}
