package app.dao;

import androidx.room.RoomDatabase;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LaundryScheduleInsertCallable implements Callable {
    public final LaundryScheduleDaoImpl dao;
    public final List schedules;

    public LaundryScheduleInsertCallable(LaundryScheduleDaoImpl dao, ArrayList schedules) {
        this.dao = dao;
        this.schedules = schedules;
    }

    @Override
    public final Object call() {
        LaundryScheduleDaoImpl dao = this.dao;
        RoomDatabase database = dao.database;
        database.beginTransaction();
        try {
            dao.insertAdapter.insert(this.schedules);
            database.setTransactionSuccessful();
            // The return inside try still runs endTransaction() in finally. If f() throws, setTransactionSuccessful() is skipped and
            // the exception propagates after endTransaction().
            return null;
        } finally {
            database.endTransaction();
        }
    }
}
