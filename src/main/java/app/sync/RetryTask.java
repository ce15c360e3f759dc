/*
 * Runs one SyncNode against a SyncState with bounded retries and exponential backoff, then
 * publishes the outcome into maps shared with TaskRunner. Before every attempt it checks for
 * cancellation through the runner's stop flag and the context's counter flag. Under the shared
 * lock it records the final TaskResult with a matching TaskState and removes the key from the
 * pending set. It then wakes any threads waiting on that lock.
 */
package app.sync;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RetryTask implements Runnable {
    public final TaskRunner tracker;
    public final SyncNode node;
    public final SyncState metrics;
    public final Object lock;
    public final Set pending;
    public final SyncSection key;
    public final Map results;
    public final Map states;

    public RetryTask(TaskRunner tracker, SyncNode node, SyncState metrics, Object lock, Set pending, SyncSection key, ConcurrentHashMap results, ConcurrentHashMap states) {
        this.tracker = tracker;
        this.node = node;
        this.metrics = metrics;
        this.lock = lock;
        this.pending = pending;
        this.key = key;
        this.results = results;
        this.states = states;
    }

    @Override
    public void run() {
        TaskRunner taskRunner = this.tracker;
        SyncNode request = this.node;
        SyncState context = this.metrics;
        Object lock = this.lock;
        Set pending = this.pending;
        SyncSection taskKey = this.key;
        Map taskResults = this.results;
        Map taskStates = this.states;

        long startTime = System.currentTimeMillis();
        TaskResult result;
        // Only optional nodes retry, up to priority extra attempts; a non-optional node runs once.
        int maxRetries = request.optional ? request.priority : 0;
        int attempts = 0;

        // Result code 1 means success, 4 means cancellation
        while (true) {
            try {
                if (taskRunner.stopRequested.get() || ((AtomicBoolean) context.counter).get()) {
                    result = new TaskResult(4, "Operation cancelled");
                    break;
                }

                result = request.execute(context);
                if (result.code == 1) {
                    break;
                }

                // A non-success result from the last allowed attempt is kept as returned rather
                // than replaced.
                if (attempts >= maxRetries) {
                    break;
                }

                attempts++;
                // The delay doubles from 2000 ms after the first failure to 4000 ms after the
                // second, and is capped at 5000 ms from the third retry on.
                long backoffMs = Math.min(1000 * (1L << attempts), 5000);
                Thread.sleep(backoffMs);

            } catch (InterruptedException e) {
                result = new TaskResult(4, "Operation cancelled");
                break;
            } catch (Exception e) {
                long latency = System.currentTimeMillis() - startTime;
                if (attempts >= maxRetries) {
                    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    // An exception on the last allowed attempt becomes a failure carrying code 500
                    // and the time elapsed since the first attempt.
                    result = TaskResult.failure(msg, latency, 500);
                    break;
                }
                attempts++;
                long backoffMs = Math.min(1000 * (1L << attempts), 5000);
                try {
                    Thread.sleep(backoffMs);
                } catch (InterruptedException ie) {
                    result = new TaskResult(4, "Operation cancelled");
                    break;
                }
            }
        }

        // All three structures change in one synchronized block, so a thread woken by notifyAll
        // sees the key leave pending only once its result and state are both present.
        synchronized (lock) {
            pending.remove(taskKey);
            taskResults.put(taskKey, result);
            taskStates.put(taskKey, result.code == 1 ? TaskRunner.TaskState.SUCCEEDED
                    : (result.code == 4 ? TaskRunner.TaskState.CANCELLED : TaskRunner.TaskState.FAILED));
            lock.notifyAll();
        }
    }
}
