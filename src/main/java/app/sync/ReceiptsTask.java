/*
 * Fetches the fee receipts with the shared request parameters and adds the parsed receipts to the
 * session's staged data, choosing the JSON or the HTML parser by the body's shape. Errors are only
 * logged, so the task fails only on an expired session.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Optional RECEIPTS task.
 */
public final class ReceiptsTask extends SyncBridge.ProgressTask {
    public final SyncBridge bridge;
    public final AtomicBoolean sessionFlag;

    public ReceiptsTask(SyncBridge bridge, Set<SyncSection> deps, AtomicInteger completed,
                        int currentSession, DispatchListener listener, AtomicBoolean sessionFlag) {
        super(SyncSection.RECEIPTS, deps, completed, currentSession, listener, false);
        this.bridge = bridge;
        this.sessionFlag = sessionFlag;
    }

    @Override
    public final TaskResult fetch(SessionState session) {
        try {
            HashMap<String, String> params = SyncBridge.buildRequestParams(session);
            VtopClient.Response resp = bridge.client.postForm("/login/vitian/viewReceipt", params, session.getSessionToken(), 1);
            // An expired session returns a failure with status 401, whatever the response's own
            // code was.
            if (SyncBridge.isSessionExpired(resp, sessionFlag)) return TaskResult.failure("Session Expired", 10L, 401);

            // An HTTP error or a blank body adds nothing and still ends as success.
            if (resp.successful && resp.body != null && !resp.body.trim().isEmpty()) {
                if (VtopJsonParsers.looksLikeJson(resp.body)) {
                    ((StagedData) session.monitor).receipts.addAll(VtopJsonParsers.parseReceipts(resp.body));
                } else {
                    ((StagedData) session.monitor).receipts.addAll(VtopHtmlParser.parseReceipts(resp.body));
                }
            }
        } catch (Exception e) {
            // The exception is logged, not rethrown, so a receipts failure does not stop the task
            // from succeeding.
            Log.w("NativeSyncBridge", "Optional RECEIPTS task encountered notice: " + e.getMessage());
        }
        // Progress 10 is reported on every path except an expired session.
        return TaskResult.success(10L);
    }
}
