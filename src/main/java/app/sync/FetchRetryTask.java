/*
 * Runs one sync task with retries and a capped backoff, then publishes the outcome to maps it
 * shares with the TaskGraph passed in. Each attempt first checks the manager's and the session's
 * cancel flags. The loop ends on success, cancellation, interruption or exhausted retries, and
 * only after that is the result written under the shared lock.
 */
package app.sync;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a sync task and retries failed attempts with exponential backoff until it
 * succeeds, is cancelled or runs out of retries, then records the outcome.
 */
public final class FetchRetryTask implements Runnable {

    public final TaskGraph manager;
    public final SyncTask request;
    public final SessionState session;
    public final Object lock;
    public final Set<SyncSection> pending;
    public final SyncSection key;
    public final Map<SyncSection, TaskResult> results;
    public final Map<SyncSection, TaskGraph.TaskStatus> states;

    public FetchRetryTask(TaskGraph manager,
                          SyncTask request,
                          SessionState session,
                          Object lock,
                          Set<SyncSection> pending,
                          SyncSection key,
                          ConcurrentHashMap<SyncSection, TaskResult> results,
                          ConcurrentHashMap<SyncSection, TaskGraph.TaskStatus> states) {
        this.manager = manager;
        this.request = request;
        this.session = session;
        this.lock = lock;
        this.pending = pending;
        this.key = key;
        this.results = results;
        this.states = states;
    }

    @Override
    public final void run() {
        TaskResult result = null;
        int attempt = 0;
        // Only tasks marked skipOnFailure are retried, and any other task gets one attempt; for
        // example, retryLimit 3 with skipOnFailure allows up to 4 attempts.
        int maxRetries = request.skipOnFailure ? request.retryLimit : 0;
        long startTime = System.currentTimeMillis();

        while (true) {
            try {
                if (manager.cancelled.get() || ((AtomicBoolean) session.cancelled).get()) {
                    result = TaskResult.cancelled();
                    break;
                }

                result = request.execute(session);

                // Retry any unsuccessful result while attempts remain
                if (result.status != TaskResult.ResultStatus.SUCCESS) {
                    // A CANCELLED result returned by execute also counts as unsuccessful and is
                    // retried while attempts remain.
                    if (attempt < maxRetries) {
                        attempt++;
                        // Exponential backoff: 2s, 4s, then capped at 5s
                        long backoff = Math.min(1000L * (1L << attempt), 5000L);
                        // An interrupt during this sleep reaches the InterruptedException handler
                        // below and ends the run as cancelled.
                        Thread.sleep(backoff);
                        continue;
                    }
                }

                break;
            } catch (InterruptedException e) {
                result = TaskResult.cancelled();
                break;
            } catch (Exception e) {
                // Elapsed time covers every attempt since run started, not only the one that
                // threw.
                long elapsed = System.currentTimeMillis() - startTime;
                if (attempt < maxRetries) {
                    attempt++;
                    long backoff = Math.min(1000L * (1L << attempt), 5000L);
                    try {
                        Thread.sleep(backoff);
                        continue;
                    } catch (InterruptedException ie) {
                        result = TaskResult.cancelled();
                        break;
                    }
                }
                // When the last allowed attempt throws, its message, or its toString when the
                // message is null, becomes a failure with code 500.
                result = TaskResult.failure(e.getMessage() != null ? e.getMessage() : e.toString(), elapsed, 500);
                break;
            }
        }

        // pending, results and states change together under one lock, so a thread woken by
        // notifyAll sees the task gone from pending with its result and status already stored.
        synchronized (lock) {
            pending.remove(key);
            results.put(key, result);
            states.put(key, result.status == TaskResult.ResultStatus.SUCCESS
                ? TaskGraph.TaskStatus.SUCCEEDED
                : result.status == TaskResult.ResultStatus.CANCELLED
                    ? TaskGraph.TaskStatus.CANCELLED
                    : TaskGraph.TaskStatus.FAILED);
            lock.notifyAll();
        }
    }
}
