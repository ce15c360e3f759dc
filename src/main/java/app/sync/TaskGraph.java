package app.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the sync tasks of SyncBridge as a dependency graph: a task starts once every section it
 * depends on has SUCCEEDED, a failed, skipped or cancelled dependency skips it, and at most
 * maxThreads tasks run at once. Each task runs through FetchRetryTask, which records its result
 * and status. The same scheduling as TaskRunner, for SyncTask and SessionState.
 */
public final class TaskGraph {
    public enum TaskStatus { PENDING, RUNNING, SUCCEEDED, FAILED, SKIPPED, CANCELLED }

    public static final class GraphResult {
        public final boolean success;
        public final Map<SyncSection, TaskResult> results;
        public final Map<SyncSection, TaskStatus> statuses;

        public GraphResult(boolean success, Map<SyncSection, TaskResult> results, Map<SyncSection, TaskStatus> statuses) {
            this.success = success;
            this.results = Collections.unmodifiableMap(results);
            this.statuses = Collections.unmodifiableMap(statuses);
        }
    }

    public final int maxThreads = 2;
    /** Set to stop the run: pending tasks are cancelled, and retries stop before their next attempt. */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    static boolean hasUnfinished(Map<SyncSection, TaskStatus> statuses) {
        for (TaskStatus status : statuses.values()) {
            if (status == TaskStatus.PENDING || status == TaskStatus.RUNNING) return true;
        }
        return false;
    }

    /**
     * Polls in passes: cancel on stop, skip tasks with a dead dependency, start ready tasks up to
     * the cap, then wait up to 50 ms on the lock (a finishing task wakes it early).
     */
    public final GraphResult run(ArrayList<SyncTask> tasks, SessionState session) {
        ConcurrentHashMap<SyncSection, TaskStatus> statuses = new ConcurrentHashMap<>();
        ConcurrentHashMap<SyncSection, TaskResult> results = new ConcurrentHashMap<>();
        for (SyncTask task : tasks) statuses.put(task.category, TaskStatus.PENDING);
        ExecutorService executor = Executors.newFixedThreadPool(maxThreads);
        Set<SyncSection> running = Collections.synchronizedSet(new HashSet<>());
        Object lock = new Object();
        try {
            while (hasUnfinished(statuses)) {
                if (cancelled.get() || (session.cancelled instanceof AtomicBoolean && ((AtomicBoolean) session.cancelled).get())) {
                    for (SyncTask task : tasks) {
                        if (statuses.get(task.category) == TaskStatus.PENDING) {
                            statuses.put(task.category, TaskStatus.CANCELLED);
                            results.put(task.category, TaskResult.cancelled());
                        }
                    }
                    break;
                }
                for (SyncTask task : tasks) {
                    if (statuses.get(task.category) != TaskStatus.PENDING) continue;
                    for (SyncSection dependency : task.dependencies) {
                        TaskStatus status = statuses.get(dependency);
                        if (status == TaskStatus.FAILED || status == TaskStatus.SKIPPED || status == TaskStatus.CANCELLED) {
                            statuses.put(task.category, TaskStatus.SKIPPED);
                            results.put(task.category, new TaskResult(3, "Prerequisite task failed or skipped"));
                            break;
                        }
                    }
                }
                for (SyncTask task : tasks) {
                    SyncSection section = task.category;
                    if (statuses.get(section) != TaskStatus.PENDING || running.contains(section)) continue;
                    boolean ready = true;
                    for (SyncSection dependency : task.dependencies) {
                        if (statuses.get(dependency) != TaskStatus.SUCCEEDED) {
                            ready = false;
                            break;
                        }
                    }
                    if (!ready) continue;
                    synchronized (lock) {
                        if (running.size() >= maxThreads) break;
                        statuses.put(section, TaskStatus.RUNNING);
                        running.add(section);
                        executor.submit(new FetchRetryTask(this, task, session, lock, running, section, results, statuses));
                    }
                }
                synchronized (lock) {
                    if (hasUnfinished(statuses)) {
                        try {
                            lock.wait(50L);
                        } catch (InterruptedException interrupted) {
                            cancelled.set(true);
                            continue;
                        }
                    }
                }
            }
        } finally {
            executor.shutdown();
            try {
                executor.awaitTermination(2L, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        // Only a FAILED or CANCELLED essential task fails the run; a SKIPPED one does not.
        boolean success = true;
        for (SyncTask task : tasks) {
            TaskStatus status = statuses.get(task.category);
            if (task.isEssential() && (status == TaskStatus.FAILED || status == TaskStatus.CANCELLED)) {
                success = false;
                break;
            }
        }
        return new GraphResult(success, results, statuses);
    }
}
