/*
 * Records when a session object was created, using System.nanoTime, alongside a writable
 * last-access time and an insertion-ordered raw map for token expiries.
 */
package app.sync;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionTracker {
    public final long createdAt;
    public long lastAccessed;
    public final LinkedHashMap tokenExpiries = new LinkedHashMap<>();

    public SessionTracker() {
        new ConcurrentHashMap<>();
        this.createdAt = System.nanoTime();
    }

    public static final class Token {
    }
}
