package app.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs SyncNode tasks, one state per section, honouring dependencies, with at most maxThreads
 * running at once.
 */
public final class TaskRunner {
    public enum TaskState { PENDING, RUNNING, SUCCEEDED, FAILED, SKIPPED, CANCELLED }
    public static final class RunResult {
        public final boolean succeeded;
        public final Map<SyncSection, app.sync.TaskResult> failures;
        public final Map<SyncSection, TaskState> states;
        public RunResult(boolean succeeded, ConcurrentHashMap failures, ConcurrentHashMap states) {
            this.succeeded = succeeded;
            this.failures = Collections.unmodifiableMap(failures);
            this.states = Collections.unmodifiableMap(states);
        }
    }

    public final int maxThreads;
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);

    /**
     * The scheduling loop continues while this is true.
     */
    public static boolean hasUnfinished(ConcurrentHashMap states) {
        Iterator iterator = states.values().iterator();
        while (iterator.hasNext()) {
            TaskState state = (TaskState) iterator.next();
            if (state == TaskState.PENDING || state == TaskState.RUNNING) return true;
        }
        return false;
    }

    public TaskRunner() {
        this.maxThreads = 2;
    }

    /**
     * Polls in passes. Each pass cancels on stop, skips tasks with a dead dependency, starts ready
     * tasks, then waits up to 50 ms on lock. Every dependency must be a section in tasks, or its
     * dependents never become ready.
     */
    public final RunResult runTasks(ArrayList tasks, SyncState syncState) {
        HashMap byId = new HashMap();
        ConcurrentHashMap states = new ConcurrentHashMap();
        ConcurrentHashMap failures = new ConcurrentHashMap();
        Iterator iterator = tasks.iterator();
        while (iterator.hasNext()) {
            SyncNode task = (SyncNode) iterator.next();
            byId.put(task.section, task);
            states.put(task.section, TaskState.PENDING);
        }
        ExecutorService executor = Executors.newFixedThreadPool(maxThreads);
        Set running = Collections.synchronizedSet(new HashSet());
        Object lock = new Object();
        try {
            while (hasUnfinished(states)) {
                // Only PENDING tasks are cancelled (code 4). RUNNING ones are left as they are and
                // may still read RUNNING in the result.
                if (stopRequested.get() || ((AtomicBoolean) syncState.counter).get()) {
                    iterator = tasks.iterator();
                    while (iterator.hasNext()) {
                        SyncNode task = (SyncNode) iterator.next();
                        if (states.get(task.section) == TaskState.PENDING) {
                            states.put(task.section, TaskState.CANCELLED);
                            failures.put(task.section, new app.sync.TaskResult(4, "Operation cancelled"));
                        }
                    }
                    break;
                }
                iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    SyncNode task = (SyncNode) iterator.next();
                    SyncSection section = task.section;
                    if (states.get(section) == TaskState.PENDING) {
                        boolean blocked = false;
                        Iterator depIterator = task.dependencies.iterator();
                        while (depIterator.hasNext()) {
                            TaskState state = (TaskState) states.get((SyncSection) depIterator.next());
                            // Skips cascade: a SKIPPED task in turn blocks its own dependents
                            // (code 3).
                            if (state == TaskState.FAILED || state == TaskState.SKIPPED || state == TaskState.CANCELLED) {
                                blocked = true;
                                break;
                            }
                        }
                        if (blocked) {
                            states.put(section, TaskState.SKIPPED);
                            failures.put(section, new app.sync.TaskResult(3, "Prerequisite task failed or skipped"));
                        }
                    }
                }
                ArrayList ready = new ArrayList();
                Iterator iterator2 = tasks.iterator();
                while (iterator2.hasNext()) {
                    SyncNode task = (SyncNode) iterator2.next();
                    SyncSection section = task.section;
                    if (states.get(section) == TaskState.PENDING && !running.contains(section)) {
                        boolean depsMet = true;
                        Iterator depIterator2 = task.dependencies.iterator();
                        while (depIterator2.hasNext()) {
                            // Only SUCCEEDED counts. A RUNNING dependency keeps the task waiting
                            // for a later pass.
                            if (states.get((SyncSection) depIterator2.next()) != TaskState.SUCCEEDED) {
                                depsMet = false;
                                break;
                            }
                        }
                        if (depsMet) ready.add(task);
                    }
                }
                Iterator readyIterator = ready.iterator();
                while (readyIterator.hasNext()) {
                    SyncNode task = (SyncNode) readyIterator.next();
                    synchronized (lock) {
                        // The cap check and the RUNNING/running update happen together under lock.
                        // Tasks past the cap wait for a later pass.
                        if (running.size() >= maxThreads) break;
                        SyncSection section = task.section;
                        // Marked RUNNING before submit so the next pass does not start it again.
                        states.put(section, TaskState.RUNNING);
                        running.add(section);
                        executor.submit(new RetryTask(this, task, syncState, lock, running, section, failures, states));
                    }
                }
                synchronized (lock) {
                    if (hasUnfinished(states)) {
                        try {
                            // The 50 ms timeout bounds each pass, and a notify on lock wakes it
                            // early. An interrupt is treated as a stop request.
                            lock.wait(50L);
                        } catch (InterruptedException e) {
                            stopRequested.set(true);
                            continue;
                        }
                    }
                }
            }
        } finally {
            executor.shutdown();
            try {
                // Waits at most two seconds, then returns whether or not tasks have finished.
                executor.awaitTermination(2L, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        boolean succeeded = true;
        iterator = tasks.iterator();
        while (iterator.hasNext()) {
            SyncNode task = (SyncNode) iterator.next();
            TaskState state = (TaskState) states.get(task.section);
            // Only FAILED or CANCELLED essential tasks fail the run. A SKIPPED essential task does
            // not.
            if (task.isEssential() && (state == TaskState.FAILED || state == TaskState.CANCELLED)) {
                succeeded = false;
                break;
            }
        }
        return new RunResult(succeeded, failures, states);
    }
}
