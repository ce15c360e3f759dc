/*
 * Fetches the hostel leave history with the shared request parameters and adds the parsed leaves
 * to the session's staged data, using the JSON parser for JSON bodies and the HTML parser
 * otherwise. Any exception is caught and logged, so the task fails only when the session has
 * expired.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Optional LEAVE task to fetch hostel leave history.
 */
public final class LeaveTask extends SyncBridge.ProgressTask {
    public final SyncBridge bridge;
    public final AtomicBoolean sessionFlag;

    public LeaveTask(SyncBridge bridge, Set<SyncSection> deps, AtomicInteger completed,
                     int currentSession, DispatchListener listener, AtomicBoolean sessionFlag) {
        super(SyncSection.LEAVE, deps, completed, currentSession, listener, false);
        this.bridge = bridge;
        this.sessionFlag = sessionFlag;
    }

    @Override
    public final TaskResult fetch(SessionState session) {
        try {
            HashMap<String, String> params = SyncBridge.buildRequestParams(session);
            VtopClient.Response resp = bridge.client.postForm("/login/vitian/studentHostelLeaveHistory", params, session.getSessionToken(), 1);
            // Reports status 401 whatever code the response carried.
            if (SyncBridge.isSessionExpired(resp, sessionFlag)) return TaskResult.failure("Session Expired", 10L, 401);

            // An unsuccessful or blank response adds no leaves and still ends as success.
            if (resp.successful && resp.body != null && !resp.body.trim().isEmpty()) {
                if (VtopJsonParsers.looksLikeJson(resp.body)) {
                    ((StagedData) session.monitor).leaves.addAll(VtopJsonParsers.parseLeaves(resp.body));
                } else {
                    ((StagedData) session.monitor).leaves.addAll(VtopHtmlParser.parseLeaves(resp.body));
                }
            }
        } catch (Exception e) {
            // Day scholars have no hostel leave record; the failure is only logged.
            Log.w("NativeSyncBridge", "Optional LEAVE task encountered notice (day scholar or no hostel record): " + e.getMessage());
        }
        // Progress 10 is reported whether the request worked, failed or threw.
        return TaskResult.success(10L);
    }
}
