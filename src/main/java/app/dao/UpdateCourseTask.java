/*
 * Binds seven values in order to MarksDaoImpl's markMatchingAsReadStatement and runs it once
 * inside its own transaction, returning null. The constructor maps its arguments to fields in
 * order: id, code, then four Doubles stored as credits, venue, capacity and weight, then faculty.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;

public final class UpdateCourseTask implements Callable {
    public final MarksDaoImpl dao;
    public final Double capacity;
    public final String code;
    public final Double credits;
    public final String faculty;
    public final int id;
    public final Double venue;
    public final Double weight;

    /**
     * The four Double arguments land in credits, venue, capacity and weight in that order, and
     * later bind to positions 3 to 6 in the same order.
     */
    public UpdateCourseTask(MarksDaoImpl marksDaoImpl, int i, String str, Double d, Double d2, Double d3, Double d4, String str2) {
        this.dao = marksDaoImpl;
        this.id = i;
        this.code = str;
        this.credits = d;
        this.venue = d2;
        this.capacity = d3;
        this.weight = d4;
        this.faculty = str2;
    }

    @Override
    public final Object call() {
        final MarksDaoImpl marksDaoImpl = this.dao;
        SharedSQLiteStatement sharedStatement = marksDaoImpl.markMatchingAsReadStatement;
        RoomDatabase database = marksDaoImpl.database;
        SupportSQLiteStatement acquire = sharedStatement.acquire();
        // id is a primitive and is bound directly. Every other value is checked for null first, so
        // a missing value goes out as SQL NULL. Positions 1 to 7 follow the order id, code,
        // credits, venue, capacity, weight, faculty, which must match the statement's placeholder
        // order.
        acquire.bindLong(1, this.id);
        String str = this.code;
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        Double d = this.credits;
        if (d == null) {
            acquire.bindNull(3);
        } else {
            // A() takes the value first and the index second, the reverse of x() and bindLong() above.
            acquire.bindDouble(3, d.doubleValue());
        }
        Double d2 = this.venue;
        if (d2 == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindDouble(4, d2.doubleValue());
        }
        Double d3 = this.capacity;
        if (d3 == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindDouble(5, d3.doubleValue());
        }
        Double d4 = this.weight;
        if (d4 == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindDouble(6, d4.doubleValue());
        }
        String str2 = this.faculty;
        if (str2 == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, str2);
        }
        // The transaction ends before the outer finally releases the shared statement. Without
        // setTransactionSuccessful(), the update is rolled back rather than committed.
        try {
            database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                database.setTransactionSuccessful();
                return null;
            } finally {
                database.endTransaction();
            }
        } finally {
            sharedStatement.release(acquire);
        }
    }
}
