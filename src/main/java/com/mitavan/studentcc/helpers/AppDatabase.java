package com.mitavan.studentcc.helpers;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mitavan.studentcc.interfaces.AcademicSnapshotDao;
import com.mitavan.studentcc.interfaces.AttendanceDao;
import com.mitavan.studentcc.interfaces.AttendanceRecordDao;
import com.mitavan.studentcc.interfaces.CalendarEventDao;
import com.mitavan.studentcc.interfaces.CoursesDao;
import com.mitavan.studentcc.interfaces.EventHubEventDao;
import com.mitavan.studentcc.interfaces.ExamsDao;
import com.mitavan.studentcc.interfaces.LaundryScheduleDao;
import com.mitavan.studentcc.interfaces.LeaveDao;
import com.mitavan.studentcc.interfaces.MarksDao;
import com.mitavan.studentcc.interfaces.MessExpenseDao;
import com.mitavan.studentcc.interfaces.MessMenuDao;
import com.mitavan.studentcc.interfaces.ReceiptsDao;
import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.interfaces.StaffDao;
import com.mitavan.studentcc.interfaces.TimetableDao;

/**
 * The app's Room database (schema version 14). AppDatabase_Impl is its generated implementation,
 * which Room finds by name. The app uses one shared instance, obtained with getInstance.
 */
public abstract class AppDatabase extends RoomDatabase {
    /** File name of the database in the app's databases directory. */
    public static final String DATABASE_NAME = "studentcc.db";

    private static volatile AppDatabase instance;

    public abstract AcademicSnapshotDao academicSnapshotDao();

    public abstract AttendanceDao attendanceDao();

    public abstract AttendanceRecordDao attendanceRecordDao();

    public abstract CalendarEventDao calendarEventDao();

    public abstract CoursesDao coursesDao();

    public abstract ExamsDao examsDao();

    public abstract MarksDao marksDao();

    public abstract ReceiptsDao receiptsDao();

    public abstract SpotlightDao spotlightDao();

    public abstract StaffDao staffDao();

    public abstract TimetableDao timetableDao();

    public abstract LaundryScheduleDao laundryScheduleDao();

    public abstract MessMenuDao messMenuDao();

    public abstract MessExpenseDao messExpenseDao();

    public abstract LeaveDao leaveDao();

    public abstract EventHubEventDao eventHubEventDao();

    /** Returns the shared instance, opening the database on first use. */
    public static AppDatabase getInstance(Context context) {
        AppDatabase db = instance;
        if (db == null) {
            synchronized (AppDatabase.class) {
                db = instance;
                if (db == null) {
                    db = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
                    instance = db;
                }
            }
        }
        return db;
    }

    /** Same as getInstance. */
    public static AppDatabase getDatabase(Context context) {
        return getInstance(context);
    }

    /**
     * Closes the shared instance and deletes the database file, so the next getInstance opens an
     * empty database.
     */
    public static void resetInstance(Context context) {
        synchronized (AppDatabase.class) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
            context.getApplicationContext().deleteDatabase(DATABASE_NAME);
        }
    }

    /** Same as resetInstance. */
    public static void reset(Context context) {
        resetInstance(context);
    }

    /** Empties every table of the shared instance on the query executor; the database stays open. */
    public static void clearDatabase(Context context) {
        AppDatabase db = getInstance(context);
        db.execute(db::clearAllTables);
    }

    /** Runs a task on this database's query executor, off the main thread. */
    public void execute(Runnable task) {
        getQueryExecutor().execute(task);
    }
}
