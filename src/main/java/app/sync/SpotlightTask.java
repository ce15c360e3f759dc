/*
 * Fetches notifications with the shared request parameters and adds them to the session's staged
 * data, always through the HTML parser. Errors are logged, not rethrown, so the task fails only
 * when the session has expired.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Optional SPOTLIGHT task to fetch notifications.
 */
public final class SpotlightTask extends SyncBridge.ProgressTask {
    public final SyncBridge bridge;
    public final AtomicBoolean sessionFlag;

    public SpotlightTask(SyncBridge bridge, Set<SyncSection> deps, AtomicInteger completed,
                         int currentSession, DispatchListener listener, AtomicBoolean sessionFlag) {
        super(SyncSection.SPOTLIGHT, deps, completed, currentSession, listener, false);
        this.bridge = bridge;
        this.sessionFlag = sessionFlag;
    }

    @Override
    public final TaskResult fetch(SessionState session) {
        try {
            HashMap<String, String> params = SyncBridge.buildRequestParams(session);
            VtopClient.Response resp = bridge.client.postForm("/login/vitian/myNotificationDt", params, session.getSessionToken(), 1);
            // Reports status 401 on an expired session, whatever the actual response code was.
            if (SyncBridge.isSessionExpired(resp, sessionFlag)) return TaskResult.failure("Session Expired", 10L, 401);

            // The body goes to the HTML parser without a JSON check, unlike the other optional
            // tasks.
            if (resp.successful && resp.body != null && !resp.body.trim().isEmpty()) {
                ((StagedData) session.monitor).spotlights.addAll(VtopHtmlParser.parseSpotlights(resp.body));
            }
        } catch (Exception e) {
            Log.w("NativeSyncBridge", "Optional SPOTLIGHT task encountered notice: " + e.getMessage());
        }
        // Progress 10 is reported even when nothing was added.
        return TaskResult.success(10L);
    }
}
