/*
 * Runs the CREDITS step by handing the cumulative summary fetch to the bridge; an exception is
 * only logged as a warning, and the step still returns success with weight 10 without making any
 * other change to the sync state.
 */
package app.sync;

import android.util.Log;

import app.analytics.MultiCallback;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class CreditsSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;

    public CreditsSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                    int totalTasks, MultiCallback analyticsCallback) {
        super(SyncSection.CREDITS, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        try {
            bridge.fetchCgpaSummary(state);
        } catch (Exception e) {
            Log.w("NativeSyncBridge", "Optional cumulative summary unavailable; retaining saved CGPA.");
        }
        return TaskResult.success(10L);
    }
}
