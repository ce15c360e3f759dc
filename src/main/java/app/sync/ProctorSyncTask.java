/*
 * Collects staff contacts with two requests that share one form: the HOD and dean details first,
 * then the proctor details, tagging the appended entries "DeanHOD" and "Proctor" respectively.
 * Each body goes to the JSON parser when it looks like JSON and to the page parser otherwise. Both
 * requests sit in one try block, so an exception from the first means the second is never sent.
 */
package app.sync;

import app.analytics.MultiCallback;
import app.util.ErrorLogger;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProctorSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;
    public final AtomicBoolean expiredFlag;

    public ProctorSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                    int totalTasks, MultiCallback analyticsCallback, AtomicBoolean expiredFlag) {
        super(SyncSection.PROCTOR, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
        this.expiredFlag = expiredFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        try {
            java.util.HashMap<String, String> proctorForm = bridge.buildRequestParams(state);
            HttpClient.HttpResponse hodResponse = bridge.client.postFormWithRetry("/login/vitian/hodDeanInfo", proctorForm, state.getCookie(), 1);
            // An expiry on the first request reports weight 10, covering only the first half of
            // the work; the same case on the second request reports 20.
            if (NativeSyncBridge.markIfSessionExpired(hodResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
            if (hodResponse.isSuccess && hodResponse.body != null && !hodResponse.body.trim().isEmpty()) {
                if (VtopJsonParsers.looksLikeJson(hodResponse.body)) state.context.staff.addAll(VtopJsonParsers.parseStaff(hodResponse.body, "DeanHOD"));
                else state.context.staff.addAll(PortalParser.parseStaff(hodResponse.body, "DeanHOD"));
            }
            // The same form object is reused unchanged, so both requests carry identical
            // parameters.
            HttpClient.HttpResponse proctorResponse = bridge.client.postFormWithRetry("/login/vitian/proctorDetail", proctorForm, state.getCookie(), 1);
            if (NativeSyncBridge.markIfSessionExpired(proctorResponse, expiredFlag)) return TaskResult.failure("Session Expired", 20L, 401);
            if (proctorResponse.isSuccess && proctorResponse.body != null && !proctorResponse.body.trim().isEmpty()) {
                if (VtopJsonParsers.looksLikeJson(proctorResponse.body)) state.context.staff.addAll(VtopJsonParsers.parseStaff(proctorResponse.body, "Proctor"));
                else state.context.staff.addAll(PortalParser.parseStaff(proctorResponse.body, "Proctor"));
            }
        } catch (Exception e) {
            ErrorLogger.logNotice(e, new StringBuilder("Optional PROCTOR task encountered notice: "), "NativeSyncBridge");
        }
        // Success always reports 20, the combined weight of both requests, even when one reply was
        // empty or an exception cut the work short.
        return TaskResult.success(20L);
    }
}
