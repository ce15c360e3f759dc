/*
 * Runs the credits section of a sync by asking the owning SyncBridge to merge a cumulative summary
 * into the session state. Any exception from that merge is logged as a warning and swallowed, so
 * whatever was already saved stays in place and the section reports success with 10.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class CreditsTask extends SyncBridge.ProgressTask {

    public final SyncBridge owner;

    public CreditsTask(SyncBridge owner, Set<SyncSection> completed, AtomicInteger totalProgress,
                int totalSteps, DispatchListener listener) {
        super(SyncSection.CREDITS, completed, totalProgress, totalSteps, listener, false);
        this.owner = owner;
    }

    @Override
    public final TaskResult fetch(SessionState state) {
        try {
            owner.mergeCumulativeSummary(state);
        } catch (Exception e) {
            Log.w("NativeSyncBridge",
                    "Optional cumulative summary unavailable; retaining saved CGPA.");
        }
        return TaskResult.success(10);
    }
}
