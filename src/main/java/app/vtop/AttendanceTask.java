/*
 * Runs one of three steps on the attendance sync path, chosen by kind, with its inputs carried in
 * the three untyped fields. Kind 0 saves a parsed attendance result inside a transaction. Kind 1
 * publishes an attendance summary and starts the detailed fetch. Any other kind replaces all
 * stored courses and slots.
 */
package app.vtop;

import android.content.Intent;

import com.mitavan.studentcc.interfaces.CoursesDao;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.services.VTOPService;
import android.util.Log;

import consent.SharingManager;
import app.sync.DatasetFreshness;
import app.sync.VtopHtmlParser;

import java.io.Serializable;
import java.util.List;

public final class AttendanceTask implements io.reactivex.rxjava3.functions.Action {
    public final int kind;
    public final VTOPService service;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public AttendanceTask(VTOPService service, Object primary, Serializable secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.service = service;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String __primary = (String) this.primary;
                String username = (String) this.secondary;
                VtopHtmlParser.AttendanceResult result = (VtopHtmlParser.AttendanceResult) this.tertiary;
                final VTOPService attendanceService = this.service;
                attendanceService.appDatabase.runInTransaction(() -> attendanceService.saveAttendance(result));
                break;
            case 1:
                String primary3 = (String) this.primary;
                String secondary3 = (String) this.secondary;
                VtopHtmlParser.AttendanceResult summary = (VtopHtmlParser.AttendanceResult) this.tertiary;
                this.service.attendanceUpdated = true;
                DatasetFreshness.getInstance().markUpdated(this.service.getApplicationContext(), "attendance_summary");
                final VTOPService publishService = this.service;
                // Snapshot verification runs on the single scheduler without holding up this task;
                // its failure is only logged and does not stop the steps below.
                io.reactivex.rxjava3.core.Completable.fromAction(() -> SharingManager
                                .getInstance(publishService.getApplicationContext()).verifySnapshot(primary3, secondary3))
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.single())
                        .subscribe(() -> {
                        }, error -> Log.w("VTOPService", "Snapshot verification failed: " + error.getMessage()));
                this.service.prefs.edit().putFloat("overallAttendance", summary.overallPercentage).putInt("attendedClasses", summary.attendedTotal)
                        .putInt("totalClasses", summary.totalClasses).apply();
                // The broadcast is limited to this app's own package, and detailed attendance is
                // fetched only after the summary values are saved.
                this.service.sendBroadcast(new Intent("DATA_UPDATED").setPackage(this.service.getPackageName()));
                this.service.fetchDetailedAttendance();
                break;
            default:
                CoursesDao coursesDao = (CoursesDao) this.primary;
                List<Course> courses = (List<Course>) this.secondary;
                List<Slot> slots = (List<Slot>) this.tertiary;
                // blockingAwait makes each step finish before the next, so the delete completes
                // before the inserts; an exception from any of them leaves the transaction body,
                // and Room then does not commit it.
                this.service.appDatabase.runInTransaction(() -> {
                    coursesDao.deleteAll().blockingAwait();
                    coursesDao.insertCourses(courses).blockingAwait();
                    coursesDao.insertSlots(slots).blockingAwait();
                });
                break;
        }
    }
}
