/*
 * Resolves a stats request for one class and device into a result source. Both ids are trimmed and
 * checked, then the durable cache is read under a composite key, and a fresh entry is served
 * unless force is set. Otherwise callers for the same key share one pending load held in the
 * repository's inFlight map: it fetches from the API, writes the result to the cache, falls back
 * to a recent cache entry on error, and a cleanup step removes it from the map.
 */
package cyrerio.stats;

import e4.q_2;

import java.util.concurrent.atomic.AtomicReference;

import q4.u_2;

import r4.l_2;
import r4.n_2;

/**
 * Cache-first stats loader: serves a fresh cached entry unless forced, otherwise shares one
 * in-flight request per cache key among concurrent callers.
 */
public final class StatsLoader implements h4.f_2 {

    public final StatsRepository repository;
    public final String classId;
    public final String deviceId;
    public final boolean force;

    public StatsLoader(StatsRepository repository, String classId, String deviceId, boolean force) {
        this.repository = repository;
        this.classId = classId;
        this.deviceId = deviceId;
        this.force = force;
    }

    @Override
    public final Object get() {
        String trimmedClassId = classId == null ? "" : classId.trim();
        String trimmedDeviceId = deviceId == null ? "" : deviceId.trim();
        // Each id must start with a letter or digit and be at most 80 characters of letters,
        // digits, underscores and hyphens; null or blank ids fail here.
        if (!trimmedClassId.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}")
                || !trimmedDeviceId.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}")) {
            return q_2.f(InsightsResult.failure(InsightsResult.Reason.INVALID_REQUEST));
        }
        // The class id's length prefixes the key, so class "ab" with device "x-1" gives
        // "2:ab:x-1".
        String key = trimmedClassId.length() + ":" + trimmedClassId + ":" + trimmedDeviceId;
        StatsCache.Entry cached = null;
        try {
            // A cache read that throws is treated as a miss, leaving cached null.
            cached = ((SharedPrefsStatsCache) repository.cache).get(key);
        } catch (RuntimeException ignored) {
        }
        // Freshness here uses the repository's own window, and force bypasses it even for a fresh
        // entry.
        if (!force && repository.isFresh(cached, repository.freshWindowMillis)) {
            return q_2.f(InsightsResult.of(cached.stats, InsightsResult.Source.CACHE, cached.fetchedAtMillis));
        }
        // The fallback is judged against the seven-day maximum age instead of the fresh window:
        // with a 30-minute window, an entry two hours old is refetched but still served if the
        // fetch fails.
        StatsCache.Entry fallback = cached;
        // Lookup and insertion happen under the inFlight monitor, so two callers for the same key
        // cannot both start a fetch.
        synchronized (repository.inFlight) {
            StatsRepository.PendingLoad pending = (StatsRepository.PendingLoad) repository.inFlight.get(key);
            if (pending != null) {
                return pending.request;
            }
            StatsRepository.PendingLoad created = new StatsRepository.PendingLoad();
            StatsApi api = repository.api;
            r4.b_2 request = new r4.b_2<>(emitter -> api.fetch(trimmedClassId, emitter));
            l_2 fetched = new l_2<>(request, stats -> {
                // A success is stamped with the current wall-clock time, stored in the cache, and
                // reported as a network result with that same time.
                long now = System.currentTimeMillis();
                StatsCache.Entry entry = new StatsCache.Entry((ClassStats) stats, now);
                ((SharedPrefsStatsCache) repository.cache).put(key, entry);
                return InsightsResult.of(entry.stats, InsightsResult.Source.NETWORK, now);
            });
            // On failure, fall back to a cached entry that is not older than the maximum age.
            n_2 withFallback = new n_2<>(fetched, error -> repository.isFresh(fallback, StatsRepository.MAX_AGE_MILLIS)
                    ? InsightsResult.of(fallback.stats, InsightsResult.Source.CACHE, fallback.fetchedAtMillis)
                    : InsightsResult.fromError((Throwable) error), null);
            r4.d_2 released = new r4.d_2<>(withFallback, () -> {
                synchronized (repository.inFlight) {
                    // Removal happens only if the map still holds this load, so a newer load for
                    // the key, such as one started after the map was cleared, is not dropped.
                    if (repository.inFlight.get(key) == created) {
                        repository.inFlight.remove(key);
                    }
                }
            });
            e4.l_2 observable = (Object) released instanceof k4.c_2
                    ? ((k4.c_2) (Object) released).b()
                    : new r4.q_2<>(released);
            P1.a_2.Z(1, "bufferSize");
            u_2.f_2 bufferFactory = new u_2.f_2<>();
            AtomicReference current = new AtomicReference<>();
            u_2.h_2 source = new u_2.h_2<>(current, bufferFactory);
            u_2 replay = new u_2<>(source, observable, current, bufferFactory);
            q4.t_2 shared = new q4.t_2<>(replay);
            // The request is set before the entry is published, both under the lock, so a caller
            // that finds the pending load never sees a null request.
            created.request = new q4.h_2<>(shared);
            repository.inFlight.put(key, created);
            return created.request;
        }
    }
}
