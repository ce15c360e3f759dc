/*
 * Turns an error from a class-statistics fetch into a CacheResult. Under the inFlight lock it
 * compares the generation and key count captured when the fetch started with the cache's current
 * ones. When both still match, the error goes to StatisticsCache.handleFailure. Otherwise clear or
 * storeResult has superseded the fetch, and whatever is now stored for the key is returned
 * instead.
 */
package app.grades;

import io.reactivex.rxjava3.functions.Function;

/**
 * Falls back to the cached value for one failed fetch, but only
 * when it belongs to the current generation.
 */
public final class CacheErrorFallback implements Function {

    public final StatisticsCache cache;
    public final long generation;
    public final long count;
    public final String cacheKey;
    public final AssessmentKey key;
    public final ParticipantRevisions.RevisionEntry cachedEntry;

    public CacheErrorFallback(StatisticsCache statisticsCache, long generation, long count, String cacheKey,
                       AssessmentKey assessmentKey, ParticipantRevisions.RevisionEntry revisionEntry) {
        this.cache = statisticsCache;
        this.generation = generation;
        this.count = count;
        this.cacheKey = cacheKey;
        this.key = assessmentKey;
        this.cachedEntry = revisionEntry;
    }

    @Override
    public final Object apply(Object obj) {
        StatisticsCache statisticsCache = this.cache;
        long generation = this.generation;
        long count = this.count;
        String cacheKey = this.cacheKey;
        AssessmentKey assessmentKey = this.key;
        ParticipantRevisions.RevisionEntry revisionEntry = this.cachedEntry;
        Throwable error = (Throwable) obj;
        // The same lock is held by CacheWriter, storeResult and clear, so the check and the read
        // see one consistent generation and count.
        synchronized (statisticsCache.inFlight) {
            if (generation == statisticsCache.generation
                    && count == ((Long) statisticsCache.counts.getOrDefault(cacheKey, 0L)).longValue()) {
                return statisticsCache.handleFailure(cacheKey, revisionEntry, error);
            }
            ParticipantRevisions.RevisionEntry cached;
            try {
                // A newer result may have been saved here by storeResult; a failed read counts as
                // no entry and gives status 4.
                cached = ((SharedPrefsGradeCache) statisticsCache.prefs).loadEntry(assessmentKey, cacheKey);
            } catch (RuntimeException ignored) {
                cached = null;
            }
            return cached == null ? CacheResult.ofStatus(4)
                    : CacheResult.of(cached.participant, 2, cached.revision);
        }
    }
}
