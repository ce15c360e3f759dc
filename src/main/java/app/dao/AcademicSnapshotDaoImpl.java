/*
 * Reads seven tables in full with SELECT *: attendance, calendar_events, attendance_records,
 * courses, slots, timetable and exams. Each cursor row becomes a new model object, and the objects
 * come back in an ArrayList in cursor order. Every getter follows one pattern: it acquires a
 * pooled query with no arguments, opens a cursor on the shared database, and looks up column
 * indices by name once. It then copies each row field by field, checking nullable columns with
 * isNull, and finally closes the cursor and releases the query. buildSnapshot runs the interface's
 * default snapshot build inside one database transaction.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.AcademicSnapshotDao;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.CourseData;

import java.util.ArrayList;

/**
 * The only state is the one database handle. Each call builds its own query and cursor, so no
 * getter keeps anything between calls.
 */
public final class AcademicSnapshotDaoImpl implements AcademicSnapshotDao {
    /**
     * Set once in the constructor. Every getter reads from this instance, and buildSnapshot opens
     * its transaction on it too.
     */
    public final RoomDatabase __db;

    /**
     * Stores the AppDatabase as its RoomDatabase supertype. Nothing else needs setting up, because
     * every statement here is a read built fresh on each call.
     */
    public AcademicSnapshotDaoImpl(AppDatabase database) {
        this.__db = database;
    }

    /**
     * Returns one Attendance per row of attendance, in the order the cursor yields them. An empty
     * table gives an empty list, not null. id is copied as a plain int, and the other four columns
     * keep SQL NULL as a null field.
     */
    @Override
    public final ArrayList getAttendances() {
        // The second argument is the number of bind arguments, so 0 means nothing is bound. The
        // query object comes from a pool and must go back through release() once the cursor is
        // done.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM attendance", 0);
        final RoomDatabase db = this.__db;
        // assertNotSuspendingTransaction() is called on the database before the cursor is opened, in every getter here. Keep
        // that order if a read is added.
        db.assertNotSuspendingTransaction();
        // false turns off the library's optional cursor copy, and null passes no cancellation
        // signal, so once started the read cannot be cancelled from here.
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Indices are looked up by column name once, before the loop. If the result lacks any
            // of these columns, this throws before any row is read, and the finally block still
            // closes the cursor and releases the query.
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "course_id");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "attended");
            final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "total");
            final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "percentage");
            // Sized to the row count so the list never grows while it fills. A count of 0 gives an
            // empty list and the loop body never runs.
            final ArrayList arrayList = new ArrayList(cursor.getCount());
            // The cursor starts before the first row. The first moveToNext() lands on row one, and
            // the loop ends when it returns false after the last row.
            while (cursor.moveToNext()) {
                final Attendance attendance = new Attendance();
                // id is read without an isNull check, so the model field is a plain int filled
                // from every row.
                attendance.id = cursor.getInt(columnIndex);
                // The isNull check must come before the read, because a primitive int cannot carry
                // SQL NULL. The boxed field gets null instead of a number.
                if (cursor.isNull(columnIndex2)) {
                    attendance.courseId = null;
                } else {
                    attendance.courseId = cursor.getInt(columnIndex2);
                }
                if (cursor.isNull(columnIndex3)) {
                    attendance.attended = null;
                } else {
                    attendance.attended = cursor.getInt(columnIndex3);
                }
                if (cursor.isNull(columnIndex4)) {
                    attendance.total = null;
                } else {
                    attendance.total = cursor.getInt(columnIndex4);
                }
                if (cursor.isNull(columnIndex5)) {
                    attendance.percentage = null;
                } else {
                    attendance.percentage = cursor.getInt(columnIndex5);
                }
                arrayList.add(attendance);
            }
            // The finally block still runs after this return, so the caller gets the filled list
            // only after the cursor is closed.
            return arrayList;
        } finally {
            // The cursor is closed before the query is released. Both steps run whether the
            // mapping returns or throws, so the pooled query is always handed back.
            cursor.close();
            query.release();
        }
    }

    /**
     * Maps calendar_events rows to CalendarEvent. month, text, type, color and category are read
     * as strings and may be null.
     */
    @Override
    public final ArrayList getCalendarEvents() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM calendar_events", 0);
        final RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "month");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "color");
            final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final CalendarEvent calendarEvent = new CalendarEvent();
                calendarEvent.id = cursor.getInt(columnIndex);
                if (cursor.isNull(columnIndex2)) {
                    calendarEvent.month = null;
                } else {
                    calendarEvent.month = cursor.getString(columnIndex2);
                }
                // date, like id, is read with getInt and no isNull check, so the model field takes
                // a plain int from every row.
                calendarEvent.date = cursor.getInt(columnIndex3);
                if (cursor.isNull(columnIndex4)) {
                    calendarEvent.text = null;
                } else {
                    calendarEvent.text = cursor.getString(columnIndex4);
                }
                if (cursor.isNull(columnIndex5)) {
                    calendarEvent.type = null;
                } else {
                    calendarEvent.type = cursor.getString(columnIndex5);
                }
                if (cursor.isNull(columnIndex6)) {
                    calendarEvent.color = null;
                } else {
                    calendarEvent.color = cursor.getString(columnIndex6);
                }
                if (cursor.isNull(columnIndex7)) {
                    calendarEvent.category = null;
                } else {
                    calendarEvent.category = cursor.getString(columnIndex7);
                }
                arrayList.add(calendarEvent);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Maps attendance_records rows to AttendanceRecord. date is read as a long while date_string
     * is read separately as text. The two are stored independently, and nothing here checks that
     * they agree.
     */
    @Override
    public final ArrayList getAttendanceRecords() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM attendance_records", 0);
        final RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "course_id");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "session");
            final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "remarks");
            final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "date_string");
            final ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final AttendanceRecord attendanceRecord = new AttendanceRecord();
                attendanceRecord.id = cursor.getInt(columnIndex);
                if (cursor.isNull(columnIndex2)) {
                    attendanceRecord.courseId = null;
                } else {
                    attendanceRecord.courseId = cursor.getInt(columnIndex2);
                }
                if (cursor.isNull(columnIndex3)) {
                    attendanceRecord.date = null;
                } else {
                    // getLong keeps the full 64-bit value, which an int field could not hold past
                    // roughly 2.1 billion.
                    attendanceRecord.date = cursor.getLong(columnIndex3);
                }
                if (cursor.isNull(columnIndex4)) {
                    attendanceRecord.session = null;
                } else {
                    attendanceRecord.session = cursor.getString(columnIndex4);
                }
                if (cursor.isNull(columnIndex5)) {
                    attendanceRecord.status = null;
                } else {
                    attendanceRecord.status = cursor.getString(columnIndex5);
                }
                if (cursor.isNull(columnIndex6)) {
                    attendanceRecord.remarks = null;
                } else {
                    attendanceRecord.remarks = cursor.getString(columnIndex6);
                }
                if (cursor.isNull(columnIndex7)) {
                    attendanceRecord.dateString = null;
                } else {
                    attendanceRecord.dateString = cursor.getString(columnIndex7);
                }
                arrayList.add(attendanceRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Maps courses rows to Course across ten columns. Apart from id, credits is the only numeric
     * column; it is read as a double, so a value such as 1.5 keeps its fraction.
     */
    @Override
    public final ArrayList getCourses() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM courses", 0);
        final RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "credits");
            final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "vtop_class_id");
            final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "semester_id");
            final int columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "course_system");
            final int columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursor, "venue");
            final int columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursor, "faculty");
            final ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final Course course = new Course();
                course.id = cursor.getInt(columnIndex);
                if (cursor.isNull(columnIndex2)) {
                    course.code = null;
                } else {
                    // code, title, type, vtop_class_id, semester_id, course_system, venue and
                    // faculty are all read as nullable strings in the same pattern.
                    course.code = cursor.getString(columnIndex2);
                }
                if (cursor.isNull(columnIndex3)) {
                    course.title = null;
                } else {
                    course.title = cursor.getString(columnIndex3);
                }
                if (cursor.isNull(columnIndex4)) {
                    course.type = null;
                } else {
                    course.type = cursor.getString(columnIndex4);
                }
                if (cursor.isNull(columnIndex5)) {
                    course.credits = null;
                } else {
                    // getDouble is used instead of getInt so fractional credit values survive the
                    // copy into the boxed Double.
                    course.credits = cursor.getDouble(columnIndex5);
                }
                if (cursor.isNull(columnIndex6)) {
                    course.vtopClassId = null;
                } else {
                    course.vtopClassId = cursor.getString(columnIndex6);
                }
                if (cursor.isNull(columnIndex7)) {
                    course.semesterId = null;
                } else {
                    course.semesterId = cursor.getString(columnIndex7);
                }
                if (cursor.isNull(columnIndex8)) {
                    course.courseSystem = null;
                } else {
                    course.courseSystem = cursor.getString(columnIndex8);
                }
                if (cursor.isNull(columnIndex9)) {
                    course.venue = null;
                } else {
                    course.venue = cursor.getString(columnIndex9);
                }
                if (cursor.isNull(columnIndex10)) {
                    course.faculty = null;
                } else {
                    course.faculty = cursor.getString(columnIndex10);
                }
                arrayList.add(course);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Runs the interface's default buildSnapshot between beginTransaction() and endTransaction() on the same database
     * instance.
     */
    @Override
    public final CourseData.AcademicSnapshot buildSnapshot() {
        final RoomDatabase db = this.__db;
        // beginTransaction() comes before the try, so endTransaction() in finally runs only once a
        // transaction has actually opened.
        db.beginTransaction();
        try {
            // The default method runs while the transaction is open on this database. If it
            // throws, setTransactionSuccessful() is never reached, and endTransaction() closes the
            // transaction without committing.
            final CourseData.AcademicSnapshot buildSnapshot = AcademicSnapshotDao.super.buildSnapshot();
            // Reached only if the default build returned without throwing. An exception skips this
            // call and goes straight to endTransaction().
            db.setTransactionSuccessful();
            return buildSnapshot;
        } finally {
            // Runs on every path: after setTransactionSuccessful() on success, and alone on failure. Each beginTransaction() here is
            // therefore always matched by one endTransaction().
            db.endTransaction();
        }
    }

    /**
     * Maps slots rows to Slot, the shortest mapping here. It reads the slot name as a nullable
     * string and course_id as a nullable int.
     */
    @Override
    public final ArrayList getSlots() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM slots", 0);
        final RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "slot");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "course_id");
            final ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final Slot slot = new Slot();
                slot.id = cursor.getInt(columnIndex);
                if (cursor.isNull(columnIndex2)) {
                    slot.slot = null;
                } else {
                    slot.slot = cursor.getString(columnIndex2);
                }
                if (cursor.isNull(columnIndex3)) {
                    slot.courseId = null;
                } else {
                    slot.courseId = cursor.getInt(columnIndex3);
                }
                arrayList.add(slot);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Maps timetable rows to Timetable. start_time and end_time are read as strings, and each
     * weekday column is read as a nullable int.
     */
    @Override
    public final ArrayList getTimetable() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM timetable", 0);
        final RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            // The weekday indices run in calendar order from sunday to saturday. columnIndex4 to
            // columnIndex10 feed the matching fields below, so adding or reordering a day means
            // changing both places.
            final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "sunday");
            final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "monday");
            final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "tuesday");
            final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "wednesday");
            final int columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "thursday");
            final int columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursor, "friday");
            final int columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursor, "saturday");
            final ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final Timetable timetable = new Timetable();
                timetable.id = cursor.getInt(columnIndex);
                if (cursor.isNull(columnIndex2)) {
                    timetable.startTime = null;
                } else {
                    timetable.startTime = cursor.getString(columnIndex2);
                }
                if (cursor.isNull(columnIndex3)) {
                    timetable.endTime = null;
                } else {
                    timetable.endTime = cursor.getString(columnIndex3);
                }
                if (cursor.isNull(columnIndex4)) {
                    timetable.sunday = null;
                } else {
                    timetable.sunday = cursor.getInt(columnIndex4);
                }
                if (cursor.isNull(columnIndex5)) {
                    timetable.monday = null;
                } else {
                    timetable.monday = cursor.getInt(columnIndex5);
                }
                if (cursor.isNull(columnIndex6)) {
                    timetable.tuesday = null;
                } else {
                    timetable.tuesday = cursor.getInt(columnIndex6);
                }
                if (cursor.isNull(columnIndex7)) {
                    timetable.wednesday = null;
                } else {
                    timetable.wednesday = cursor.getInt(columnIndex7);
                }
                if (cursor.isNull(columnIndex8)) {
                    timetable.thursday = null;
                } else {
                    timetable.thursday = cursor.getInt(columnIndex8);
                }
                if (cursor.isNull(columnIndex9)) {
                    timetable.friday = null;
                } else {
                    timetable.friday = cursor.getInt(columnIndex9);
                }
                if (cursor.isNull(columnIndex10)) {
                    timetable.saturday = null;
                } else {
                    timetable.saturday = cursor.getInt(columnIndex10);
                }
                arrayList.add(timetable);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Maps exams rows to Exam. start_time and end_time are read as longs, seat_number as an int
     * and the rest as strings, each checked for null.
     */
    @Override
    public final ArrayList getExams() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM exams", 0);
        final RoomDatabase db = this.__db;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "course_id");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "venue");
            final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "seat_location");
            final int columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "seat_number");
            final ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final Exam exam = new Exam();
                exam.id = cursor.getInt(columnIndex);
                if (cursor.isNull(columnIndex2)) {
                    exam.courseId = null;
                } else {
                    exam.courseId = cursor.getInt(columnIndex2);
                }
                if (cursor.isNull(columnIndex3)) {
                    exam.title = null;
                } else {
                    exam.title = cursor.getString(columnIndex3);
                }
                if (cursor.isNull(columnIndex4)) {
                    exam.startTime = null;
                } else {
                    // Both exam times use getLong, so values beyond the int range, such as
                    // 5000000000, are kept whole.
                    exam.startTime = cursor.getLong(columnIndex4);
                }
                if (cursor.isNull(columnIndex5)) {
                    exam.endTime = null;
                } else {
                    exam.endTime = cursor.getLong(columnIndex5);
                }
                if (cursor.isNull(columnIndex6)) {
                    exam.venue = null;
                } else {
                    exam.venue = cursor.getString(columnIndex6);
                }
                if (cursor.isNull(columnIndex7)) {
                    exam.seatLocation = null;
                } else {
                    exam.seatLocation = cursor.getString(columnIndex7);
                }
                if (cursor.isNull(columnIndex8)) {
                    exam.seatNumber = null;
                } else {
                    // seat_number is the only integer column here read with getInt, so its boxed
                    // field is an Integer rather than a Long.
                    exam.seatNumber = cursor.getInt(columnIndex8);
                }
                arrayList.add(exam);
            }
            return arrayList;
        } finally {
            // Same cleanup order as every getter here: close the cursor, then return the pooled
            // query.
            cursor.close();
            query.release();
        }
    }
}
