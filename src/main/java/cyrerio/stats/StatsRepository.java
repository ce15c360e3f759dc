/*
 * Shares one API client, one cache and one map of pending loads per cache key among loaders, and
 * answers age checks on cache entries. reset clears that map and drops the shared instance.
 */
package cyrerio.stats;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** Holds the stats API, the durable cache and the per-key in-flight loads. */
public final class StatsRepository {

    public static volatile StatsRepository instance;
    public static final long FRESH_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(30L);
    public static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7L);

    /**
     * Maps cache keys to PendingLoad objects; every read and write of it in these files is
     * synchronized on the map itself.
     */
    public final HashMap inFlight = new HashMap<>();
    public final CyrerioClient api;
    public final StatsCache cache;
    public final Clock clock;
    public final long freshWindowMillis;
    public final Supplier<String> session;

    public StatsRepository(CyrerioClient api, PrefsStatsCache cache, Clock clock, long freshWindowMillis,
            Supplier<String> session) {
        this.api = api;
        this.cache = cache;
        this.clock = clock;
        this.freshWindowMillis = freshWindowMillis;
        this.session = session;
    }

    public static void reset() {
        // The class lock orders concurrent resets; loads already handed out keep running but are
        // no longer found by key.
        synchronized (StatsRepository.class) {
            if (instance != null) {
                synchronized (instance.inFlight) {
                    instance.inFlight.clear();
                }
                instance = null;
            }
        }
    }

    public final boolean isFresh(StatsCache.Entry entry, long maxAgeMillis) {
        if (entry == null) {
            return false;
        }
        // Age is measured from the system clock: with a 30-minute window an entry fetched 10
        // minutes ago is fresh, while one stamped in the future gives a negative age and is not.
        long age = System.currentTimeMillis() - entry.fetchedAtMillis;
        return age >= 0L && age < maxAgeMillis;
    }

    public final void invalidate(String key) {
        try {
            // A cache of another type, or any runtime error while removing, leaves the entry in
            // place without reporting.
            PrefsStatsCache prefsCache = (PrefsStatsCache) cache;
            synchronized (prefsCache) {
                prefsCache.prefs.edit().remove(key).apply();
            }
        } catch (RuntimeException ignored) {
        }
    }

    public interface Clock {}

    public static final class PendingLoad {
        public io.reactivex.rxjava3.core.Single request;
    }
}
