package app.sync;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract unit-of-work in the Directed Acyclic Graph (DAG) scheduler.
 * All sync stages must extend this task.
 */
public abstract class SyncNode {
    public final SyncSection section;
    public final Set<SyncSection> dependencies;
    public final boolean optional;
    public final int priority;

    public SyncNode(SyncSection section, Set<SyncSection> dependencies) {
        this.section = section;
        // The set is copied and made unmodifiable, so callers may reuse or change theirs. Null
        // means no dependencies.
        this.dependencies = dependencies != null
            ? Collections.unmodifiableSet(new HashSet<SyncSection>(dependencies))
            : Collections.<SyncSection>emptySet();
        // Always false and 0 for every node built here.
        this.optional = false;
        this.priority = 0;
    }

    /**
     * Performs the task synchronously.
     * @param state Sync state containing auth parameters and the staged data.
     * @return The task result summary.
     */
    public abstract TaskResult execute(SyncState state);

    /**
     * Checks if this node is essential for the main DAG run to succeed.
     */
    public boolean isEssential() {
        return true;
    }
}
