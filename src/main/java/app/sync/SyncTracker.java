/*
 * Records a System.nanoTime start stamp when constructed and exposes public fields for elapsed
 * time and an insertion-ordered map of entries.
 */
package app.sync;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timing state for a single synchronization cycle.
 */
public final class SyncTracker {
    public long elapsedNanos;
    public final LinkedHashMap entries = new LinkedHashMap<>();
    public final long startNanos;

    public SyncTracker() {
        new ConcurrentHashMap<>();
        this.startNanos = System.nanoTime();
    }

    public static final class RunToken {
    }
}
