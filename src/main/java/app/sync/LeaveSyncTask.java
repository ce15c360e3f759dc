/*
 * Fetches the hostel leave history and appends the parsed records to the shared leaves list, using
 * the JSON parser when the body looks like JSON and the page parser otherwise. A session-expired
 * response returns a failure with weight 10 and code 401. Unsuccessful, null or blank replies and
 * thrown exceptions all return success with weight 10, so a missing leave record never stops the
 * sync.
 */
package app.sync;

import app.analytics.MultiCallback;
import app.util.ErrorLogger;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class LeaveSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;
    public final AtomicBoolean expiredFlag;

    public LeaveSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                  int totalTasks, MultiCallback analyticsCallback, AtomicBoolean expiredFlag) {
        super(SyncSection.LEAVE, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
        this.expiredFlag = expiredFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        try {
            java.util.HashMap<String, String> leaveForm = bridge.buildRequestParams(state);
            HttpClient.HttpResponse leaveResponse = bridge.client.postFormWithRetry("/login/vitian/studentHostelLeaveHistory", leaveForm, state.getCookie(), 1);
            if (NativeSyncBridge.markIfSessionExpired(leaveResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
            // Non-success replies and null bodies count as nothing to import rather than as
            // errors; the null test must come before the trim on the next line.
            if (!leaveResponse.isSuccess || leaveResponse.body == null) return TaskResult.success(10L);
            if (leaveResponse.body.trim().isEmpty()) return TaskResult.success(10L);
            if (VtopJsonParsers.looksLikeJson(leaveResponse.body)) state.context.leaves.addAll(VtopJsonParsers.parseLeaves(leaveResponse.body));
            else state.context.leaves.addAll(PortalParser.parseLeaves(leaveResponse.body));
        } catch (Exception e) {
            ErrorLogger.logNotice(e, new StringBuilder("Optional LEAVE task encountered notice (day scholar or no hostel record): "), "NativeSyncBridge");
        }
        return TaskResult.success(10L);
    }
}
