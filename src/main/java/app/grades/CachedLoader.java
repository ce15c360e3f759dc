/*
 * Produces the Single for one statistics lookup: status 3 without a base URL, status 5 without a
 * key, and otherwise the stored entry while it is under 30 minutes old. A forced refresh or a
 * stale or missing entry starts one shared fetch per cache key, which CacheWriter and
 * CacheErrorFallback settle and CacheTask removes from inFlight when it ends.
 */
package app.grades;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.concurrent.TimeUnit;

public final class CachedLoader implements Supplier {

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
        if (!(statisticsCache.api.baseUrl != null)) {
            result = CacheResult.ofStatus(3);
        } else if (assessmentKey == null) {
            result = CacheResult.ofStatus(5);
        } else {
            String cacheKey = statisticsCache.buildKey(assessmentKey);
            ParticipantRevisions.RevisionEntry revisionEntry = null;
            // A failed read is treated as no entry, which isFresh reports as not fresh, so a fetch
            // follows.
            try {
                revisionEntry = ((SharedPrefsGradeCache) statisticsCache.prefs).loadEntry(assessmentKey,
                        cacheKey);
            } catch (RuntimeException ignored) {
            }
            if (forceRefresh || !statisticsCache.isFresh(revisionEntry, TimeUnit.MINUTES.toMillis(30))) {
                synchronized (statisticsCache.inFlight) {
                    StatisticsCache.PendingEntry pendingEntry =
                            (StatisticsCache.PendingEntry) statisticsCache.inFlight.get(cacheKey);
                    // A fetch already running for the key is reused even when forceRefresh is set.
                    if (pendingEntry != null) {
                        return pendingEntry.loader;
                    }
                    StatisticsCache.PendingEntry newEntry = new StatisticsCache.PendingEntry();
                    // Generation and count are captured now; a clear or storeResult before the
                    // reply changes one of them and makes the writer discard the fetched value.
                    long count = ((Long) statisticsCache.counts.getOrDefault(cacheKey, 0L))
                            .longValue();
                    long generation = statisticsCache.generation;
                    Single request = this.cache.fetchClassStatistics(this.key)
                            .map(
                                            new CacheWriter(this.cache, generation, count, cacheKey,
                                                    assessmentKey))
                            .onErrorReturn(
                                    new CacheErrorFallback(this.cache, generation, count, cacheKey,
                                            assessmentKey, revisionEntry))
                            .doFinally(
                            new CacheTask(statisticsCache, cacheKey, newEntry, 0));
                    // One request is shared by every caller for the key, and its result replayed.
                    newEntry.loader = request.toObservable().replay(1).refCount().firstOrError();
                    // The entry is registered under the lock before returning, so a concurrent
                    // caller finds it instead of starting a second fetch; CacheTask later removes
                    // it only if it is still this same entry.
                    statisticsCache.inFlight.put(cacheKey, newEntry);
                    return newEntry.loader;
                }
            }
            // Reached only when isFresh returned true, which requires a non-null entry.
            result = CacheResult.of(revisionEntry.participant, 2, revisionEntry.revision);
        }
        return Single.just(result);
    }
}
