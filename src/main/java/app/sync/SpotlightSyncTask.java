/*
 * Posts the bridge's request parameters to the myNotificationDt endpoint and appends the parsed
 * entries to the shared spotlights list. Unlike the other tasks, it always uses the page parser
 * and never checks whether the body is JSON. A session-expired response returns a failure with
 * weight 10 and code 401; everything else, including an exception, returns success with weight 10.
 */
package app.sync;

import app.analytics.MultiCallback;
import app.util.ErrorLogger;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpotlightSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;
    public final AtomicBoolean expiredFlag;

    public SpotlightSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                      int totalTasks, MultiCallback analyticsCallback, AtomicBoolean expiredFlag) {
        super(SyncSection.SPOTLIGHT, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
        this.expiredFlag = expiredFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        try {
            java.util.HashMap<String, String> spotlightForm = bridge.buildRequestParams(state);
            HttpClient.HttpResponse spotlightResponse = bridge.client.postFormWithRetry("/login/vitian/myNotificationDt", spotlightForm, state.getCookie(), 1);
            if (NativeSyncBridge.markIfSessionExpired(spotlightResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
            // Unsuccessful, null or blank replies add nothing, and the null test comes before the
            // trim so a null body never reaches the parser.
            if (spotlightResponse.isSuccess && spotlightResponse.body != null && !spotlightResponse.body.trim().isEmpty()) {
                state.context.spotlights.addAll(PortalParser.parseSpotlights(spotlightResponse.body));
            }
        } catch (Exception e) {
            ErrorLogger.logNotice(e, new StringBuilder("Optional SPOTLIGHT task encountered notice: "), "NativeSyncBridge");
        }
        return TaskResult.success(10L);
    }
}
