package app.grades;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Supplies the result for one assessment. A fresh cached entry is served directly; otherwise one
 * network fetch is shared per cache key.
 */
public final class CachedLoader implements h9.h_2 {

    public final StatisticsCache cache;
    public final AssessmentKey key;
    public final boolean forceRefresh;

    public CachedLoader(StatisticsCache statisticsCache, AssessmentKey assessmentKey,
                 boolean forceRefresh) {
        this.cache = statisticsCache;
        this.key = assessmentKey;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object get() {
        CacheResult result;
        StatisticsCache statisticsCache = this.cache;
        AssessmentKey assessmentKey = this.key;
        boolean forceRefresh = this.forceRefresh;
        // Without a base URL the result is status 3, and a null key gives status 5. Both checks
        // run before buildKey, which would dereference the key.
        if (!(statisticsCache.api.baseUrl != null)) {
            result = CacheResult.ofStatus(3);
        } else if (assessmentKey == null) {
            result = CacheResult.ofStatus(5);
        } else {
            String cacheKey = statisticsCache.buildKey(assessmentKey);
            ParticipantRevisions.RevisionEntry revisionEntry = null;
            // A failing read is treated as having no entry, which forces a fetch below.
            try {
                revisionEntry = ((SharedPrefsGradeCache) statisticsCache.prefs).loadEntry(assessmentKey,
                        cacheKey);
            } catch (RuntimeException ignored) {
            }
            // Entries younger than 30 minutes (1,800,000 ms) are served without a fetch unless
            // forceRefresh is set.
            if (forceRefresh || !statisticsCache.isFresh(revisionEntry, TimeUnit.MINUTES.toMillis(30))) {
                synchronized (statisticsCache.inFlight) {
                    StatisticsCache.PendingEntry pendingEntry =
                            (StatisticsCache.PendingEntry) statisticsCache.inFlight.get(cacheKey);
                    // Later callers for the same key get the loader already registered, so at most
                    // one request per key is in flight.
                    if (pendingEntry != null) {
                        return pendingEntry.loader;
                    }
                    StatisticsCache.PendingEntry newEntry = new StatisticsCache.PendingEntry();
                    // Generation and count are captured under the lock. The writer and fallback
                    // compare them later, so a fetch that began before clear() or storeResult()
                    // cannot overwrite newer data.
                    long count = ((Long) statisticsCache.counts.getOrDefault(cacheKey, 0L))
                            .longValue();
                    long generation = statisticsCache.generation;
                    // CacheTask kind 0 removes newEntry from inFlight when the request ends, but
                    // only if it is still the registered entry.
                    q9.c_2 request = new q9.c_2(
                            new q9.l(
                                    new q9.j_2(this.cache.api.fetchClassStatistics(this.key),
                                            new CacheWriter(this.cache, generation, count, cacheKey,
                                                    assessmentKey)),
                                    new CacheErrorFallback(this.cache, generation, count, cacheKey,
                                            assessmentKey, revisionEntry),
                                    null),
                            new CacheTask(statisticsCache, cacheKey, newEntry, 0));
                    e9.j_2 observable;
                    if ((Object) request instanceof k9.c_2) {
                        observable = ((k9.c_2) (Object) request).a();
                    } else {
                        observable = new q9.o_2(request);
                    }
                    o4.a_2.H(1, "bufferSize");
                    p9.l.f_2 buffer = new p9.l.f_2();
                    AtomicReference current = new AtomicReference();
                    p9.l replay = new p9.l(new p9.l.h_2(current, buffer), observable, current,
                            buffer);
                    newEntry.loader = new p9.e(new p9.k_2(replay));
                    statisticsCache.inFlight.put(cacheKey, newEntry);
                    return newEntry.loader;
                }
            }
            // This is reached only when isFresh returned true, so revisionEntry is non-null here.
            result = CacheResult.of(revisionEntry.participant, 2, revisionEntry.revision);
        }
        return new q9.i_2(result, 1);
    }
}
