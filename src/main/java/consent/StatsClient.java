/*
 * Caches class-statistics responses and counts how often each one is recorded, behind one
 * process-wide instance that getInstance builds from shared-preferences settings. record() builds
 * a string key from the API base URL and an assessment key, bumps that key's count, drops any
 * pending entry for it and stores the body with the current time. handleFailure() later uses such
 * a cached value to decide whether an error can still be answered from cache, with isFresh() doing
 * the age check. clear() wipes both in-memory maps and the stored entries and bumps generation.
 * record() and clear() both lock on pendingCounts, so their updates to the maps and store never
 * interleave.
 */
package consent;

import android.content.Context;

import app.grades.AssessmentKey;

import com.mitavan.studentcc.helpers.MultiCallback;

import okhttp3.HttpUrl;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class StatsClient {
    public static volatile StatsClient instance;
    public final ApiClient api;
    public final Clock clock;
    public final CacheTypes store;
    public final Supplier<String> keySupplier;
    /**
     * Also the lock object for record() and clear(); record() removes the entry for a key whenever
     * it stores a fresh value for that key.
     */
    public final HashMap pendingCounts = new HashMap();
    /**
     * Number of record() calls per built key since the last clear(); kept only in memory, so it
     * starts again from zero with each process.
     */
    public final HashMap counts = new HashMap();
    /**
     * Incremented once per clear(), under the pendingCounts lock.
     */
    public long generation;

    public StatsClient(ApiClient api, Prefs store, Clock clock, Supplier<String> keySupplier) {
        this.api = api;
        this.store = store;
        this.clock = clock;
        this.keySupplier = keySupplier;
    }

    public static StatsClient getInstance(Context context) {
        // Double-checked locking: the volatile field lets the fast path skip the lock once set,
        // and the second null check stops two racing callers from each building a client.
        if (instance != null) {
            return instance;
        }
        synchronized (StatsClient.class) {
            if (instance == null) {
                // The application context keeps the singleton from holding on to the caller's
                // context.
                // The endpoint is a setting (default https://statistics.example); plain http is
                // accepted only when the setting names an http:// endpoint, such as a local server.
                Context app = context.getApplicationContext();
                String endpoint = app.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE)
                        .getString("studentcc_api_base_url", "https://statistics.example");
                // The key supplier gives the sharing account key, empty when this account is not
                // sharing.
                instance = new StatsClient(new ApiClient(endpoint, endpoint.startsWith("http://"), new MultiCallback(10)), new Prefs(app.getSharedPreferences("studentcc_class_statistics_v1", Context.MODE_PRIVATE)), new MultiCallback(16), () -> SharingManager.getInstance(app).syncSoon());
            }
            return instance;
        }
    }

    public final void clear() {
        synchronized (this.pendingCounts) {
            this.generation++;
            this.counts.clear();
            this.pendingCounts.clear();
            // A failing store clear is swallowed, so the in-memory maps and generation are still
            // reset.
            try {
                ((Prefs) this.store).clear();
            } catch (RuntimeException unused) {
            }
        }
    }

    // Drops invalid cache entries; on temporary errors falls back to a cached value up to a week old.
    public final StatisticsResult handleFailure(String key, CacheTypes.CachedValue cached, Throwable throwable) {
        if (throwable instanceof ApiClient.ApiException) {
            ApiClient.ApiErrorType api = ((ApiClient.ApiException) throwable).type;
            // An invalid payload removes the stored entry so it is not served again, and the call
            // still ends UNAVAILABLE.
            if (api == ApiClient.ApiErrorType.INVALID_PAYLOAD) {
                try {
                    Prefs prefs = (Prefs) this.store;
                    synchronized (prefs) {
                        prefs.prefs.edit().remove(key).apply();
                    }
                } catch (RuntimeException ignored) {
                }
            } else if (api == ApiClient.ApiErrorType.TEMPORARY && this.isFresh(cached, TimeUnit.DAYS.toMillis(7))) {
                // For example, a TEMPORARY error with a body cached three days ago returns that
                // body marked STALE_CACHE with its original timestamp, while one cached eight days
                // ago falls through to UNAVAILABLE.
                return StatisticsResult.fromCache(cached.value, StatisticsResult.CacheSource.STALE_CACHE, cached.timestamp);
            }
        }
        return StatisticsResult.withStatus(StatisticsResult.StatisticsStatus.UNAVAILABLE);
    }

    public final boolean isFresh(CacheTypes.CachedValue cached, long ttl) {
        if (cached == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        long timestamp = cached.timestamp;
        // A timestamp later than now counts as not fresh, so a clock moved backwards cannot keep
        // an entry alive; with a ttl of 7 days an entry 6 days old passes and one exactly 7 days
        // old fails.
        if (now >= timestamp) {
            if (System.currentTimeMillis() - timestamp < ttl) {
                return true;
            }
        }
        return false;
    }

    public final void record(AssessmentKey key, String body) {
        synchronized (this.pendingCounts) {
            StringBuilder builder = new StringBuilder();
            HttpUrl config = this.api.baseUrl;
            // Key format is the base URL + "#" + key.toKeyString(). A null base URL gives "#"
            // followed by the key.
            String s = builder.append(config == null ? "" : config.toString()).append("#").append(key.toKeyString()).toString();
            HashMap map = this.counts;
            // The first record of a key stores 1, the next stores 2, and so on.
            map.put(s, (Long) map.getOrDefault(s, (long) (int) 0) + 1L);
            this.pendingCounts.remove(s);
            long now = System.currentTimeMillis();
            CacheTypes.CachedValue cacheVar = new CacheTypes.CachedValue(body, now);
            // A failed write is ignored; the count above has already been updated.
            try {
                ((Prefs) this.store).put(s, cacheVar);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public interface Clock {
    }

    public static final class Holder {
        public io.reactivex.rxjava3.core.Single value;
    }
}
