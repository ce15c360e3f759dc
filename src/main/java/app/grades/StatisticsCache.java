/*
 * Stores class statistics per assessment key in shared preferences and coordinates network fetches
 * for them. CachedLoader serves or fetches, CacheWriter and CacheErrorFallback settle each reply,
 * and storeResult and clear change stored data directly. All of them lock on inFlight, which also
 * guards counts and generation. A fetch remembers both values at its start and only saves, or
 * reports its own failure, while they are unchanged, so an older reply never overwrites data
 * stored after it began.
 */
package app.grades;

import android.content.Context;

import com.mitavan.studentcc.helpers.MultiCallback;

import consent.ApiClient;
import consent.StatsClient;

import cyrerio.stats.CyrerioClient;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsCache {

    public final ApiClient api;
    public final ParticipantRevisions prefs;
    public final Clock clock;
    /**
     * Maps a cache key to the PendingEntry of its running fetch; the map is also the lock for
     * counts and generation.
     */
    public final HashMap inFlight = new HashMap();
    /**
     * Per-key counter raised by storeResult; a missing key counts as 0.
     */
    public final HashMap counts = new HashMap();
    /**
     * Raised by clear. It is needed besides counts because clear empties counts, so a fetch that
     * captured count 0 would otherwise still match.
     */
    public long generation;
    public static volatile StatisticsCache instance;

    public interface Clock { }
    /**
     * Holds the shared in-flight request for one cache key.
     */
    public static final class PendingEntry {
        /**
         * Set once in CachedLoader before the entry is put into inFlight, both under the lock, so
         * any entry found there has a loader.
         */
        public Single loader;
    }


    /**
     * Creates the singleton with double-checked locking; once it exists, later calls ignore the
     * context they pass.
     */
    public static StatisticsCache getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsCache.class) {
                if (instance == null) {
                    instance = new StatisticsCache(
                            StatsClient.getInstance(context).api,
                            new SharedPrefsGradeCache(
                                    context.getApplicationContext().getSharedPreferences(
                                            "studentcc_class_statistics_v1", Context.MODE_PRIVATE)),
                            new Clock() { });
                }
            }
        }
        return instance;
    }

    /**
     * An INVALID_PAYLOAD error deletes the stored entry so it is not served again. A TEMPORARY
     * error falls back to a stored entry under 7 days old, with source 3. Every other case,
     * non-ApiException errors included, gives status 4.
     */
    public final CacheResult handleFailure(String cacheKey, ParticipantRevisions.RevisionEntry revisionEntry,
                                    Throwable error) {
        if (error instanceof ApiClient.ApiException) {
            ApiClient.ApiErrorType kind = ((ApiClient.ApiException) error).type;
            if (kind == ApiClient.ApiErrorType.INVALID_PAYLOAD) {
                try {
                    SharedPrefsGradeCache sharedPrefsGradeCache = (SharedPrefsGradeCache) this.prefs;
                    synchronized (sharedPrefsGradeCache) {
                        sharedPrefsGradeCache.prefs.edit().remove(cacheKey).apply();
                    }
                } catch (RuntimeException ignored) {
                }
            } else if (kind == ApiClient.ApiErrorType.TEMPORARY && isFresh(revisionEntry, TimeUnit.DAYS.toMillis(7))) {
                // isFresh is false for null, so revisionEntry is non-null here.
                return CacheResult.of(revisionEntry.participant, 3, revisionEntry.revision);
            }
        }
        return CacheResult.ofStatus(4);
    }

    /**
     * Joins the base URL and the key string with '#', which keeps entries apart per server;
     * without a base URL the key starts with '#'.
     */
    public final String buildKey(AssessmentKey assessmentKey) {
        StringBuilder sb = new StringBuilder();
        ApiClient statisticsClient = this.api;
        HttpUrl baseUrl = statisticsClient.baseUrl;
        sb.append(baseUrl == null ? "" : baseUrl.toString());
        sb.append("#");
        sb.append(assessmentKey.toKeyString());
        return sb.toString();
    }

    /**
     * Stores a result that was obtained elsewhere and invalidates any in-flight fetch for its key.
     */
    public final void storeResult(ClassAggregate classAggregate) {
        synchronized (this.inFlight) {
            String cacheKey = buildKey(classAggregate.basis);
            // The higher count makes a fetch already running for this key discard its reply, and
            // removing its entry lets the next lookup fetch again. That fetch's CacheTask compares
            // identity, so it cannot remove a newer entry.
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
            this.generation++;
            this.counts.clear();
            this.inFlight.clear();
            try {
                ((SharedPrefsGradeCache) this.prefs).clear();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Fresh means the revision is not in the future and is less than maxAge old: with maxAge of 30
     * minutes (1,800,000 ms), an entry 29 minutes old is fresh and one exactly 30 minutes old is
     * not.
     */
    public final boolean isFresh(ParticipantRevisions.RevisionEntry revisionEntry, long maxAge) {
        if (revisionEntry != null) {
            long now = System.currentTimeMillis();
            if (now >= revisionEntry.revision) {
                long later = System.currentTimeMillis();
                if (later - revisionEntry.revision < maxAge) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * GETs the class statistics of one assessment key with the (anonymous) sharing user's ID
     * token, as the consent flow does, and parses the reply against the key.
     */
    public final Single<ClassAggregate> fetchClassStatistics(AssessmentKey key) {
        // The draft comes from MultiCallback(13), or from the Single that MultiCallback(12)
        // returns for its error. Its token and the key go to requestContributions, and the reply
        // body is parsed against the same key.
        return Single.create((SingleOnSubscribe<ApiClient.Draft>) new MultiCallback(13))
                .onErrorResumeNext(error -> (Single<ApiClient.Draft>) new MultiCallback(12).apply(error))
                .flatMap(draft -> ApiClient.requestContributions(key, draft.token))
                .map(body -> parseClassStatistics(key, body));
    }

    /**
     * Reads a class-statistics body, from the service or from the cache (which stores the same
     * fields): the identifiers, stage and basis must be those of the key, source "studentcc",
     * status "available" (with mean, variance and sd) or "insufficient_data", and updatedAt UTC
     * ISO-8601 text or null. Anything else is an INVALID_PAYLOAD ApiException.
     */
    public static ClassAggregate parseClassStatistics(AssessmentKey basis, String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (!"studentcc".equals(json.getString("source")) || !basis.campus.equals(json.getString("campus"))
                    || !basis.semesterId.equals(json.getString("semesterId"))
                    || !basis.classId.equals(json.getString("classId")) || !basis.stage.equals(json.getString("stage"))
                    || ApiClient.readInt(json, "marksBasis", 0, 100) != basis.marksBasis) {
                throw new JSONException("Statistics of another assessment");
            }
            String status = json.getString("status");
            boolean available = "available".equals(status);
            if (!available && !"insufficient_data".equals(status)) throw new JSONException("Unknown status");
            long updatedAt = 0L;
            if (!json.isNull("updatedAt")) {
                String text = json.getString("updatedAt");
                // Text with a dot is parsed with milliseconds, otherwise with seconds only;
                // non-lenient parsing rejects out-of-range fields instead of rolling them over.
                SimpleDateFormat format = new SimpleDateFormat(
                        text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                format.setLenient(false);
                updatedAt = format.parse(text).getTime();
            }
            // The constructor checks that the values agree with the count and the basis.
            return new ClassAggregate(basis,
                    ApiClient.readInt(json, "count", 0, Integer.MAX_VALUE),
                    ApiClient.readInt(json, "minContributors", 0, Integer.MAX_VALUE),
                    available ? CyrerioClient.requireDouble(json, "mean") : null,
                    available ? CyrerioClient.requireDouble(json, "variance") : null,
                    available ? CyrerioClient.requireDouble(json, "sd") : null,
                    updatedAt,
                    json.isNull("cgpaAtLeastNineCount") ? null
                            : ApiClient.readInt(json, "cgpaAtLeastNineCount", 0, Integer.MAX_VALUE));
        } catch (JSONException | ParseException | IllegalArgumentException error) {
            // Every caught parse failure, a NumberFormatException as well, becomes INVALID_PAYLOAD
            // with the original kept as cause, and handleFailure answers that kind by dropping the
            // stored entry.
            ApiClient.ApiException failure = new ApiClient.ApiException(ApiClient.ApiErrorType.INVALID_PAYLOAD,
                    "StudentCC returned an incompatible statistics response.");
            failure.initCause(error);
            throw failure;
        }
    }

    /**
     * The store is typed ParticipantRevisions but is built from a SharedPrefsGradeCache here,
     * which the casts to SharedPrefsGradeCache elsewhere rely on.
     */
    public StatisticsCache(ApiClient api, SharedPrefsGradeCache prefs, Clock clock) {
        this.api = api;
        this.prefs = prefs;
        this.clock = clock;
    }
}
