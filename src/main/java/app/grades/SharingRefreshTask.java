/*
 * Runs one sharing refresh for a SharingManager: it may enqueue a share, then syncs contributions,
 * and on failure records a message and may schedule a retry. When call returns, it returns the
 * manager's current state on both paths, so failures show up through that state and the message
 * rather than as an exception.
 */
package app.grades;

import a2.i0_2;

import com.mitavan.studentcc.integrations.studentcc.StudentCCSharingWorker;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class SharingRefreshTask implements Callable {
    public final SharingManager owner;
    public final boolean shareNow;
    public final SharingManager.Snapshot snapshot;
    public final boolean forceRefresh;

    public SharingRefreshTask(SharingManager owner, boolean shareNow,
                       SharingManager.Snapshot snapshot, boolean forceRefresh) {
        this.owner = owner;
        this.shareNow = shareNow;
        this.snapshot = snapshot;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object call() {
        try {
            // The share is enqueued only while the snapshot is current, but syncContributions runs
            // either way.
            if (shareNow && owner.isSnapshotCurrent(snapshot))
                owner.outbox.enqueue(snapshot.shareKey, snapshot.accountId, snapshot.registrationNumber);
            owner.syncContributions(snapshot, forceRefresh);
        } catch (Throwable throwable) {
            owner.message = SharingManager.describeFailure(throwable, owner.currentState().hasContributions);
            // Look for a statistics failure in the cause chain.
            int kind = 0;
            // The first StatisticsException found sets kind, which stays 0 when there is none; the
            // self-cause check ends the walk when a throwable names itself as its cause.
            for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
                if (cause instanceof StatisticsClient.StatisticsException) {
                    kind = ((StatisticsClient.StatisticsException) cause).kind;
                    break;
                }
                if (cause == cause.getCause()) break;
            }
            // Failures of kind 4 schedule the sharing worker to retry.
            if (kind == 4) {
                try {
                    // Builds a request for StudentCCSharingWorker and submits it, as a one-element
                    // list, through the owner's context.
                    z1.s_2.a_2 builder = new z1.m_2.a_2(StudentCCSharingWorker.class);
                    Set set = fa.k_2.j1(new LinkedHashSet<>());
                    builder.c.j = new z1.c_2(2, false, false, false, false, -1L, -1L, set);
                    z1.m_2 retry = (z1.m_2) ((z1.m_2.a_2) builder.d(TimeUnit.SECONDS)).a();
                    i0_2.d(owner.context).c(Collections.singletonList(retry));
                } catch (RuntimeException ignored) {
                    // Scheduling the retry is best-effort.
                }
            }
        }
        return owner.currentState();
    }
}
