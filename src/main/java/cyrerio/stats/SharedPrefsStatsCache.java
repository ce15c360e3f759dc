/*
 * Stores each stats entry as a JSON string under its cache key in SharedPreferences, tagged with a
 * cache version and the 60-mark basis. get and put are both synchronized on the cache, so a read
 * never interleaves with the evict-and-write step of put, and get deletes any stored value it
 * cannot use.
 */
package cyrerio.stats;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/** SharedPreferences-backed stats cache with a fixed entry bound. */
public final class SharedPrefsStatsCache implements StatsCache {

    public final SharedPreferences prefs;

    public SharedPrefsStatsCache(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public final synchronized StatsCache.Entry get(String key) {
        String raw = prefs.getString(key, null);
        if (raw == null) return null;
        try {
            var obj = new JSONObject(raw);
            long fetchedAt = obj.getLong("fetchedAtMillis");
            // A non-positive fetch time, another cache version or another marks basis means the
            // value is removed from storage and reported as a miss.
            if (fetchedAt <= 0L
                    || obj.getInt("cacheVersion") != 1
                    || obj.getInt("marksBasis") != 60) {
                prefs.edit().remove(key).apply();
                return null;
            }
            return new Entry(StatsApi.parse(raw), fetchedAt);
        } catch (Exception e) {
            prefs.edit().remove(key).apply();
            return null;
        }
    }

    public final synchronized void put(String key, StatsCache.Entry entry) {
        try {
            var obj = new JSONObject();
            obj.put("cacheVersion", 1);
            var stats = Objects.requireNonNull(entry.stats);
            obj.put("marksBasis", 60);
            obj.put("mean", stats.mean);
            obj.put("variance", stats.variance);
            obj.put("sd", stats.sd);
            obj.put("count", stats.count);
            obj.put("fetchedAtMillis", entry.fetchedAtMillis);
            var editor = prefs.edit();
            // The bound counts every key in these preferences, not only stats entries, and
            // overwriting an existing key never evicts anything.
            Map<String, ?> all = prefs.getAll();
            // Once the bound is reached, a new key evicts the entry with the oldest fetch time.
            if (!all.containsKey(key) && all.size() >= 250) {
                String evict = null;
                long oldest = Long.MAX_VALUE;
                for (var e : all.entrySet()) {
                    // Values that are not strings, or not JSON, count as fetch time 0, so they are
                    // evicted before any real entry.
                    long ts = 0L;
                    if (e.getValue() instanceof String s) {
                        try {
                            ts = new JSONObject(s).optLong("fetchedAtMillis", 0L);
                        } catch (JSONException ignored) {
                        }
                    }
                    // Strict less-than keeps the first entry seen on a tie: with times 500, 200,
                    // 200 in iteration order, the first 200 entry is removed.
                    if (evict == null || ts < oldest) {
                        evict = e.getKey();
                        oldest = ts;
                    }
                }
                if (evict != null) editor.remove(evict);
            }
            editor.putString(key, obj.toString()).apply();
        } catch (JSONException ignored) {
        }
    }
}
