package app.dao;

import androidx.room.RoomDatabase;
import java.util.List;
import java.util.concurrent.Callable;

public final class TimetableInsertCallable implements Callable {
    public final TimetableDaoImpl dao;
    public final List timetables;

    public TimetableInsertCallable(TimetableDaoImpl dao, List timetables) {
        this.dao = dao;
        this.timetables = timetables;
    }

    @Override
    public final Object call() {
        RoomDatabase database = this.dao.database;
        database.beginTransaction();

        try {
            this.dao.insertAdapter.insert(this.timetables);
            database.setTransactionSuccessful();
        } finally {
            // endTransaction() is in finally, so it runs even if f() throws. In that case setTransactionSuccessful() is skipped and
            // the exception propagates.
            database.endTransaction();
        }
        return null;
    }
}
