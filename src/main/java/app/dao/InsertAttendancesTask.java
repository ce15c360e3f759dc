package app.dao;

import androidx.room.RoomDatabase;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Inserts the whole list through the shared adapter inside one beginTransaction()/endTransaction() pair. setTransactionSuccessful() is reached only
 * if every row went in without throwing.
 */
public final class InsertAttendancesTask implements Callable {
    public final AttendanceDaoImpl dao;
    public final List attendances;

    public InsertAttendancesTask(AttendanceDaoImpl attendanceDaoImpl, List list) {
        this.dao = attendanceDaoImpl;
        this.attendances = list;
    }

    @Override
    public final Object call() {
        AttendanceDaoImpl attendanceDaoImpl = this.dao;
        RoomDatabase database = attendanceDaoImpl.__db;
        database.beginTransaction();
        try {
            attendanceDaoImpl.__insertionAdapterOfattendance.insert(this.attendances);
            database.setTransactionSuccessful();
            return null;
        } finally {
            database.endTransaction();
        }
    }
}
