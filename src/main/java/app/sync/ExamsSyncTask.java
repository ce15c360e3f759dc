/*
 * Fetches the exam schedule for the current registration number and semester and appends the
 * parsed exams to the shared context. Before parsing, it builds a slot-to-course lookup from slots
 * already held in the context, so the result depends on slot data loaded earlier or cached. A
 * session-expired response returns a failure; any other result or exception returns success with
 * weight 10.
 */
package app.sync;

import app.analytics.MultiCallback;
import app.util.ErrorLogger;
import com.mitavan.studentcc.models.Slot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExamsSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;
    public final AtomicBoolean expiredFlag;

    public ExamsSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                  int totalTasks, MultiCallback analyticsCallback, AtomicBoolean expiredFlag) {
        super(SyncSection.EXAMS, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
        this.expiredFlag = expiredFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        try {
            // The LinkedHashMap keeps the keys in insertion order, regNo then semesterId, for the
            // request body.
            LinkedHashMap<String, String> examForm = new LinkedHashMap<>();
            examForm.put("regNo", state.getRegNo());
            examForm.put("semesterId", state.getSemesterSubId());
            HttpClient.HttpResponse examResponse = bridge.client.postJsonLogged("/login/vitian/examScheduleView", state.getCookie(), examForm);
            if (NativeSyncBridge.markIfSessionExpired(examResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
            if (examResponse.isSuccess && examResponse.body != null && !examResponse.body.trim().isEmpty()) {
                // Build slotToCourseMap from already-fetched or cached slots for ExamScheduleParser
                java.util.Map<String, String> slotToCourseMap = new java.util.HashMap<>();
                // Live slots from this run win; the cached list is used only when there are no
                // live slots, and if both are empty the map stays empty.
                List<Slot> slotListForExams = !state.context.slots.isEmpty() ? state.context.slots : state.context.cachedSlots;
                for (Slot s : slotListForExams) {
                    // When two slots share a slot name, the later one in the list overwrites the
                    // earlier course id.
                    slotToCourseMap.put(s.slot, s.courseId);
                }
                ExamScheduleParser.ParseResult parseResult = ExamScheduleParser.parseExams(examResponse.body, state.context.getActiveCourses(), slotToCourseMap);
                // Exams are appended only when the parser reports a recognised format with at
                // least one exam, so an unrecognised body leaves the list as it was.
                if (parseResult.recognized && !parseResult.exams.isEmpty()) state.context.exams.addAll(parseResult.exams);
            }
        } catch (Exception e) {
            ErrorLogger.logNotice(e, new StringBuilder("Optional EXAMS task notice: "), "NativeSyncBridge");
        }
        return TaskResult.success(10L);
    }
}
