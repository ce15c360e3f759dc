/*
 * Turns the attendance list gathered during a sync run into overall totals and stores them as
 * strings in the run's summary map. It reads SyncData from the state's context, so it needs a
 * state built by SyncState(String), which is the constructor that puts SyncData there.
 */
package app.sync;

import app.analytics.MultiCallback;

import com.mitavan.studentcc.models.Attendance;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class AttendanceSummaryTask extends NativeSyncBridge.ProgressTask {
    public AttendanceSummaryTask(Set<SyncSection> coveredSections, AtomicInteger progressCounter, int progressWeight, MultiCallback internalCallback) {
        super(SyncSection.ATTENDANCE_SUMMARY, coveredSections, progressCounter, progressWeight, internalCallback, true);
    }

    @Override // app.sync.NativeSyncBridge.ProgressTask
    public final TaskResult fetch(SyncState internalTracker) {
        SyncData data = (SyncData) internalTracker.context;
        List<Attendance> attendance = data.attendance;
        // With no attendance records the three summary keys are left unset rather than written as
        // zero.
        if (!attendance.isEmpty()) {
            VtopJsonParsers.AttendanceSummary summary = VtopJsonParsers.summarizeAttendance(attendance);
            data.summary.put("overallAttendance", String.valueOf(summary.percentage));
            data.summary.put("attendedClasses", String.valueOf(summary.attendedClasses));
            data.summary.put("totalClasses", String.valueOf(summary.totalClasses));
            int count = attendance.size();
        } else {
            int size = data.courses.size();
            int cache = data.cachedCourses.size();
        }
        // Success is reported whether or not a summary was written.
        return TaskResult.success(0L);
    }
}
