/*
 * Fetches fee receipts and appends them to the shared receipts list, choosing the JSON parser when
 * the body looks like JSON and the page parser otherwise. A session-expired response returns a
 * failure with weight 10 and code 401; unsuccessful, null or blank replies and any exception
 * return success with weight 10.
 */
package app.sync;

import app.analytics.MultiCallback;
import app.util.ErrorLogger;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReceiptsSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;
    public final AtomicBoolean expiredFlag;

    public ReceiptsSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                     int totalTasks, MultiCallback analyticsCallback, AtomicBoolean expiredFlag) {
        super(SyncSection.RECEIPTS, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
        this.expiredFlag = expiredFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        try {
            java.util.HashMap<String, String> receiptForm = bridge.buildRequestParams(state);
            HttpClient.HttpResponse receiptResponse = bridge.client.postFormWithRetry("/login/vitian/viewReceipt", receiptForm, state.getCookie(), 1);
            if (NativeSyncBridge.markIfSessionExpired(receiptResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
            // The null test has to come before the trim on the next line; a blank body is likewise
            // a normal empty result, not an error.
            if (!receiptResponse.isSuccess || receiptResponse.body == null) return TaskResult.success(10L);
            if (receiptResponse.body.trim().isEmpty()) return TaskResult.success(10L);
            // Records are appended rather than replaced, so entries already in the list are kept.
            if (VtopJsonParsers.looksLikeJson(receiptResponse.body)) state.context.receipts.addAll(VtopJsonParsers.parseReceipts(receiptResponse.body));
            else state.context.receipts.addAll(PortalParser.parseReceipts(receiptResponse.body));
        } catch (Exception e) {
            ErrorLogger.logNotice(e, new StringBuilder("Optional RECEIPTS task encountered notice: "), "NativeSyncBridge");
        }
        return TaskResult.success(10L);
    }
}
