/*
 * Fetches the exam schedule for the session's semester and appends the parsed exams to the
 * monitor. Before parsing, it builds a map from slot name to course id so the parser can tie exam
 * rows to active courses. Session expiry ends the task with a failure, while a bad response or an
 * exception is logged or ignored and the task reports success with 10.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;
import com.mitavan.studentcc.models.Slot;

import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExamScheduleTask extends SyncBridge.ProgressTask {

    public final SyncBridge owner;
    public final AtomicBoolean sessionExpired;

    public ExamScheduleTask(SyncBridge owner, Set<SyncSection> completed, AtomicInteger totalProgress,
            int totalSteps, DispatchListener listener, AtomicBoolean sessionExpired) {
        super(SyncSection.EXAMS, completed, totalProgress, totalSteps, listener, false);
        this.owner = owner;
        this.sessionExpired = sessionExpired;
    }

    @Override
    public final TaskResult fetch(SessionState state) {
        try {
            Map<String, String> examParams = new LinkedHashMap<>();
            examParams.put("regNo", state.getRegNo());
            examParams.put("semesterId", state.getUserId());

            VtopClient.Response examResponse = owner.client.postJson("/login/vitian/examScheduleView", examParams,
                    state.getSessionToken());
            VtopClient.logResponse("/login/vitian/examScheduleView", 1, examResponse, "Completed");
            if (SyncBridge.isSessionExpired(examResponse, sessionExpired)) {
                // The 401 passed here marks the failure as an expired session, with 10 carried as
                // the step value.
                return TaskResult.failure("Session Expired", 10, 401);
            }
            if (examResponse.successful && examResponse.body != null
                    && !examResponse.body.trim().isEmpty()) {
                StagedData monitor = (StagedData) state.monitor;
                java.util.HashMap<String, Integer> slotToCourseId = new java.util.HashMap<>();
                // Freshly staged slots are preferred, and the cached slots are used only when the
                // staged list is empty.
                List<Slot> slots =
                        monitor.slots.isEmpty()
                                ? monitor.cachedSlots : monitor.slots;
                for (Slot s : slots) {
                    // If two slots share the same name, the later one overwrites the earlier, so
                    // each slot name maps to one course id.
                    slotToCourseId.put(s.slot, s.courseId);
                }
                ExamScheduleParser.ParseResult result =
                        ExamScheduleParser.parseExams(examResponse.body, monitor.activeCourses(), slotToCourseId);
                // Exams are added only when the parser recognised the response format and found at
                // least one exam. Otherwise the monitor's exam list is left as it was.
                if (result.recognized && !result.exams.isEmpty()) {
                    monitor.exams.addAll(result.exams);
                }
                result.exams.size();
            }
        } catch (Exception e) {
            Log.w("NativeSyncBridge", "Optional EXAMS task notice: " + e.getMessage());
        }
        return TaskResult.success(10);
    }
}
