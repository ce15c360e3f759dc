/*
 * Base for one sync step: a SyncSection category, a fixed set of sections it depends on, an
 * essential flag that defaults to true, and execute, which does the work against a SessionState.
 */
package app.sync;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class SyncTask {
    public final SyncSection category;
    public final Set<SyncSection> dependencies;
    public final boolean skipOnFailure;
    public final int retryLimit;

    public SyncTask(SyncSection category, Set<SyncSection> dependencies) {
        this.category = category;
        // Copied and made read-only, so later changes to the caller's set have no effect; null
        // becomes an empty set.
        this.dependencies = dependencies != null ? Collections.unmodifiableSet(new HashSet<>(dependencies)) : Collections.emptySet();
        this.skipOnFailure = false;
        this.retryLimit = 0;
    }

    public boolean isEssential() {
        return true;
    }

    public SyncTask() {
        throw null;
    }

    public abstract TaskResult execute(SessionState session) throws java.io.IOException;
}
