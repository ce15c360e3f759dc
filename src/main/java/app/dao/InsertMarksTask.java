/*
 * Inserts a list of Mark rows through the DAO's markInsertAdapter in one transaction;
 * MarksDaoImpl.insertMarks wraps it in a Completable, so it runs on subscription.
 */
package app.dao;

import com.mitavan.studentcc.models.Mark;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertMarksTask implements Callable<Void> {
    public final MarksDaoImpl marksDao;
    public final List<Mark> marks;

    public InsertMarksTask(MarksDaoImpl marksDao, List<Mark> marks) {
        this.marksDao = marksDao;
        this.marks = marks;
    }

    @Override
    public final Void call() {
        this.marksDao.database.beginTransaction();
        try {
            // If any row fails, setTransactionSuccessful is skipped and endTransaction rolls back
            // the rows already inserted.
            this.marksDao.markInsertAdapter.insert(this.marks);
            this.marksDao.database.setTransactionSuccessful();
            return null;
        } finally {
            this.marksDao.database.endTransaction();
        }
    }
}
