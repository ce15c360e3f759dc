/*
 * Keeps fetched class statistics in SharedPreferences as one JSON string per cache key, with
 * version, basis and fetch time beside the four statistics. load checks that metadata and then
 * reuses CyrerioClient.parseStats on the same JSON. save writes an entry, and when the store is
 * full it first evicts the oldest one. Both methods lock the instance.
 */
package cyrerio.stats;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrefsStatsCache implements StatsCache {

    private static final String FIELD_FETCHED = "fetchedAtMillis";
    private static final int CACHE_VERSION = 1;
    private static final int MARKS_BASIS = 60;
    private static final int MAX_ENTRIES = 250;
    public final SharedPreferences prefs;

    public PrefsStatsCache(SharedPreferences p) {
        prefs = p;
    }

    public final synchronized Entry load(String key) {
        String raw = prefs.getString(key, null);
        if (raw == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(raw);
            // getLong and getInt throw JSONException when a field is missing, so such an entry is
            // dropped like a corrupt one.
            long fetchedAt = data.getLong(FIELD_FETCHED);
            if (fetchedAt <= 0
                    || data.getInt("cacheVersion") != CACHE_VERSION
                    || data.getInt("marksBasis") != MARKS_BASIS) {
                throw new JSONException("invalid cache metadata");
            }
            // parseStats may throw CyrerioException, for example on a stored count of zero. The
            // catch below treats that as unreadable too.
            return new Entry(CyrerioClient.parseStats(raw), fetchedAt);
        } catch (Exception ignored) {
            // Unreadable or outdated entries are dropped.
            prefs.edit().remove(key).apply();
            return null;
        }
    }

    public final synchronized void save(String key, Entry entry) {
        try {
            JSONObject data = new JSONObject();
            data.put("cacheVersion", CACHE_VERSION);
            // A null stats throws NullPointerException out of save, because only JSONException is
            // caught. A non-finite double makes put throw JSONException, and then nothing is
            // written.
            Objects.requireNonNull(entry.stats);
            data.put("marksBasis", MARKS_BASIS);
            data.put("mean", entry.stats.mean);
            data.put("variance", entry.stats.variance);
            data.put("sd", entry.stats.sd);
            data.put("count", entry.stats.count);
            data.put(FIELD_FETCHED, entry.fetchedAtMillis);

            SharedPreferences.Editor edit = prefs.edit();
            Map<String, ?> all = prefs.getAll();
            // When full, evict the entry with the oldest fetch time.
            if (!all.containsKey(key) && all.size() >= MAX_ENTRIES) {
                String eviction = null;
                long oldestTime = Long.MAX_VALUE;
                for (Map.Entry<String, ?> e : all.entrySet()) {
                    // Values that are not strings, are not JSON or lack a fetch time count as 0,
                    // so they are evicted before any real entry. On equal times, the first one
                    // iterated wins.
                    long time = 0L;
                    if (e.getValue() instanceof String) {
                        try {
                            time = new JSONObject((String) e.getValue()).optLong(FIELD_FETCHED, 0L);
                        } catch (JSONException ignored) {
                        }
                    }
                    if (eviction == null || time < oldestTime) {
                        eviction = e.getKey();
                        oldestTime = time;
                    }
                }
                if (eviction != null) {
                    edit.remove(eviction);
                }
            }
            edit.putString(key, data.toString()).apply();
        } catch (JSONException ignored) {
        }
    }
}
