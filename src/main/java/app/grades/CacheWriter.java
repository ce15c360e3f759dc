/*
 * Handles a successful class-statistics fetch. Under the inFlight lock it checks that the
 * generation and per-key count captured at the fetch's start are still current. If they are, it
 * saves the aggregate with the current time as its revision and returns it with source 1. If not,
 * it discards the aggregate and returns the entry that clear or storeResult left behind, or status
 * 4 when there is none.
 */
package app.grades;

import io.reactivex.rxjava3.functions.Function;

/**
 * Stores a fetched result in the cache when the fetch still belongs to the
 * current generation and key count; otherwise returns the cached entry.
 */
public final class CacheWriter implements Function {

    public final StatisticsCache cache;
    public final long generation;
    public final long count;
    public final String cacheKey;
    public final AssessmentKey key;

    public CacheWriter(StatisticsCache statisticsCache, long generation, long count, String cacheKey,
                AssessmentKey assessmentKey) {
        this.cache = statisticsCache;
        this.generation = generation;
        this.count = count;
        this.cacheKey = cacheKey;
        this.key = assessmentKey;
    }

    @Override
    public final Object apply(Object obj) {
        StatisticsCache statisticsCache = this.cache;
        long generation = this.generation;
        long count = this.count;
        String cacheKey = this.cacheKey;
        AssessmentKey assessmentKey = this.key;
        ClassAggregate classAggregate = (ClassAggregate) obj;
        synchronized (statisticsCache.inFlight) {
            if (generation == statisticsCache.generation
                    && count == ((Long) statisticsCache.counts.getOrDefault(cacheKey, 0L)).longValue()) {
                // One timestamp goes into both the stored entry and the returned result, so they
                // agree on the revision.
                long now = System.currentTimeMillis();
                ParticipantRevisions.RevisionEntry revisionEntry =
                        new ParticipantRevisions.RevisionEntry(classAggregate, now);
                // A failed save is ignored, and the caller still gets the fetched value even
                // though it was not stored.
                try {
                    ((SharedPrefsGradeCache) statisticsCache.prefs).saveEntry(cacheKey, revisionEntry);
                } catch (RuntimeException ignored) {
                }
                return CacheResult.of(classAggregate, 1, now);
            }
            ParticipantRevisions.RevisionEntry cached;
            try {
                cached = ((SharedPrefsGradeCache) statisticsCache.prefs).loadEntry(assessmentKey, cacheKey);
            } catch (RuntimeException ignored) {
                cached = null;
            }
            return cached == null ? CacheResult.ofStatus(4)
                    : CacheResult.of(cached.participant, 2, cached.revision);
        }
    }
}
