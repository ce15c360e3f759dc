/*
 * Turns the attendance rows staged for the run into overall totals. fetch reads the StagedData
 * held in the session's monitor field and, when attendance rows exist, writes the summary's
 * percentage, attended and total class counts into its extras map as strings. It returns success
 * with a zero value whether or not any rows were present.
 */
package app.sync;

import app.sync.SyncBridge.ProgressListener;
import app.sync.SyncBridge.ProgressTask;
import com.mitavan.studentcc.models.Attendance;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class AttendanceFetchStep extends ProgressTask {

    public AttendanceFetchStep(SyncSection key,
                               Set enqueuedTasks,
                               AtomicInteger completedCount,
                               int totalCount,
                               ProgressListener progressListener,
                               boolean activityAlive) {
        super(key, enqueuedTasks, completedCount, totalCount,
                progressListener, activityAlive);
    }

    @Override
    public final TaskResult fetch(SessionState session) {
        StagedData context = (StagedData) session.monitor;
        List<Attendance> summaries = context.attendanceSummaries;
        // With no attendance rows nothing is written to extras, so any earlier values under these
        // keys stay as they were.
        if (!summaries.isEmpty()) {
            VtopJsonParsers.AttendanceSummary summary = VtopJsonParsers.summarizeAttendance(summaries);
            context.extras.put("overallAttendance", String.valueOf(summary.percentage));
            context.extras.put("attendedClasses", String.valueOf(summary.attendedClasses));
            context.extras.put("totalClasses", String.valueOf(summary.totalClasses));
            summaries.size();
        } else {
            context.courses.size();
            context.cachedCourses.size();
        }
        return TaskResult.success(0L);
    }
}
