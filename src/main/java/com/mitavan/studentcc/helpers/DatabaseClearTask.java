/*
 * Clears stored data in one of two ways picked by mode. Mode 0 calls clearAllTables and ignores
 * anything it throws. Any other mode deletes attendance records, attendance summaries, timetable,
 * marks, cumulative marks, exams, calendar events and courses one DAO at a time, letting failures
 * propagate, with courses last; receipts, spotlights, staff and leaves are not touched.
 */
package com.mitavan.studentcc.helpers;

public final class DatabaseClearTask implements Runnable {
    public final int mode;
    public final AppDatabase database;

    public DatabaseClearTask(AppDatabase database, int mode) {
        this.mode = mode;
        this.database = database;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    this.database.clearAllTables();
                } catch (Throwable ignored) {
                }
                return;
            default:
                this.database.attendanceRecordDao().deleteAll().blockingAwait();
                this.database.attendanceDao().delete().blockingAwait();
                this.database.timetableDao().deleteAll().blockingAwait();
                this.database.marksDao().deleteMarks().blockingAwait();
                this.database.marksDao().deleteCumulativeMarks().blockingAwait();
                this.database.examsDao().deleteAll().blockingAwait();
                // This calendar delete is not awaited, unlike the other deletes.
                this.database.calendarEventDao().deleteAll();
                this.database.coursesDao().deleteAll().blockingAwait();
        }
    }
}
