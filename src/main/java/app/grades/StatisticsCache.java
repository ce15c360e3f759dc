package app.grades;

import android.content.Context;

import app.screens.ErrorHandler;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The inFlight monitor guards inFlight, counts and generation. Every reader and writer of these
 * three fields must hold it.
 */
public final class StatisticsCache {

    public final StatisticsClient api;
    public final ParticipantRevisions prefs;
    public final Clock clock;
    /**
     * Maps a cache key to its PendingEntry. Entries are removed when a fetch ends, by storeResult,
     * or by clear.
     */
    public final HashMap inFlight = new HashMap();
    public final HashMap counts = new HashMap();
    public long generation;
    public static volatile StatisticsCache instance;

    public interface Clock { }
    /**
     * Holds the shared in-flight request for one cache key.
     */
    public static final class PendingEntry {
        public p9.e loader;
    }


    /**
     * Double-checked locking that relies on instance being volatile. The application context is
     * used so no shorter-lived context is held.
     */
    public static StatisticsCache getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsCache.class) {
                if (instance == null) {
                    instance = new StatisticsCache(
                            new StatisticsClient(
                                    "https://class-statistics.example",
                                    false,
                                    new ErrorHandler(9)),
                            new SharedPrefsGradeCache(
                                    context.getApplicationContext().getSharedPreferences(
                                            "studentcc_class_statistics_v1", 0)),
                            new ErrorHandler(15));
                }
            }
        }
        return instance;
    }

    public final CacheResult handleFailure(String cacheKey, ParticipantRevisions.RevisionEntry revisionEntry,
                                    Throwable error) {
        // Error kind 2 deletes the stored entry. Kind 4 with an entry younger than 7 days returns
        // that entry with source 3. Every other case yields status 4.
        if (error instanceof StatisticsClient.StatisticsException) {
            int kind = ((StatisticsClient.StatisticsException) error).errorKind;
            if (kind == 2) {
                try {
                    SharedPrefsGradeCache sharedPrefsGradeCache = (SharedPrefsGradeCache) this.prefs;
                    synchronized (sharedPrefsGradeCache) {
                        sharedPrefsGradeCache.prefs.edit().remove(cacheKey).apply();
                    }
                } catch (RuntimeException ignored) {
                }
            } else if (kind == 4 && isFresh(revisionEntry, TimeUnit.DAYS.toMillis(7))) {
                return CacheResult.of(revisionEntry.participant, 3, revisionEntry.revision);
            }
        }
        return CacheResult.ofStatus(4);
    }

    /**
     * The key is the base URL text, then "#", then the key string. With no base URL the prefix is
     * empty, so the key starts with "#".
     */
    public final String buildKey(AssessmentKey assessmentKey) {
        StringBuilder sb = new StringBuilder();
        StatisticsClient statisticsClient = this.api;
        hb.q_2 baseUrl = statisticsClient.baseUrl;
        sb.append(baseUrl == null ? "" : baseUrl.i);
        sb.append("#");
        sb.append(assessmentKey.toKeyString());
        return sb.toString();
    }

    /**
     * Stores a result that was obtained elsewhere and invalidates any in-flight fetch for its key.
     */
    public final void storeResult(ClassAggregate classAggregate) {
        synchronized (this.inFlight) {
            String cacheKey = buildKey(classAggregate.key);
            // Bumping the count makes any running fetch for this key fail its check, so the fetch
            // cannot overwrite this result.
            this.counts.put(cacheKey, (Long) this.counts.getOrDefault(cacheKey, 0L) + 1L);
            this.inFlight.remove(cacheKey);
            long now = System.currentTimeMillis();
            ParticipantRevisions.RevisionEntry revisionEntry =
                    new ParticipantRevisions.RevisionEntry(classAggregate, now);
            try {
                ((SharedPrefsGradeCache) this.prefs).saveEntry(cacheKey, revisionEntry);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public final void clear() {
        synchronized (this.inFlight) {
            // Bumping generation invalidates every fetch started before this call, whatever its
            // key.
            this.generation++;
            this.counts.clear();
            this.inFlight.clear();
            try {
                ((SharedPrefsGradeCache) this.prefs).clear();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public final boolean isFresh(ParticipantRevisions.RevisionEntry revisionEntry, long maxAge) {
        if (revisionEntry != null) {
            long now = System.currentTimeMillis();
            // A revision later than now counts as not fresh. For example, with a 30-minute maxAge,
            // an entry saved 10 minutes ago is fresh, and one saved 40 minutes ago is not.
            if (now >= revisionEntry.revision) {
                long later = System.currentTimeMillis();
                if (later - revisionEntry.revision < maxAge) {
                    return true;
                }
            }
        }
        return false;
    }

    public StatisticsCache(StatisticsClient api, SharedPrefsGradeCache prefs, ErrorHandler clock) {
        this.api = api;
        this.prefs = prefs;
        this.clock = clock;
    }
}
