/*
 * Fetches the student profile and merges it into the shared summary map. A JSON reply is parsed
 * into key-value pairs that are all copied in, while a page reply yields only the student name. A
 * session-expired response returns a failure; all other outcomes return success with weight 10.
 */
package app.sync;

import app.analytics.MultiCallback;
import app.util.ErrorLogger;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProfileSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;
    public final AtomicBoolean expiredFlag;

    public ProfileSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                    int totalTasks, MultiCallback analyticsCallback, AtomicBoolean expiredFlag) {
        super(SyncSection.PROFILE, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
        this.expiredFlag = expiredFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        try {
            java.util.HashMap<String, String> profileForm = bridge.buildRequestParams(state);
            HttpClient.HttpResponse profileResponse = bridge.client.postFormWithRetry("/login/vitian/myProfileInfo", profileForm, state.getCookie(), 1);
            if (NativeSyncBridge.markIfSessionExpired(profileResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
            // The null test must come before the trim on the next line; unsuccessful or blank
            // replies leave the summary unchanged.
            if (!profileResponse.isSuccess || profileResponse.body == null) return TaskResult.success(10L);
            if (profileResponse.body.trim().isEmpty()) return TaskResult.success(10L);
            if (VtopJsonParsers.looksLikeJson(profileResponse.body)) {
                java.util.HashMap<String, String> apiProfile = VtopJsonParsers.parseProfile(profileResponse.body);
                // putAll replaces existing summary values under the same keys, so values from this
                // reply win over ones stored earlier.
                state.context.summary.putAll(apiProfile);
            } else {
                String extractedName = PortalParser.parseStudentName(profileResponse.body);
                // The page path writes only the "name" key and leaves the summary unchanged when
                // no name is found.
                if (extractedName != null) state.context.summary.put("name", extractedName);
            }
        } catch (Exception e) {
            ErrorLogger.logNotice(e, new StringBuilder("Optional PROFILE task encountered notice: "), "NativeSyncBridge");
        }
        return TaskResult.success(10L);
    }
}
