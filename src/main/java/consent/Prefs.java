/*
 * Keeps cache entries in SharedPreferences as JSON strings pairing the body with its fetch time;
 * get parses and checks an entry, put writes one and clear empties the whole file, each under this
 * object's lock.
 */
package consent;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** CacheTypes kept in SharedPreferences, one JSON string {value, timestamp} per key. */
public final class Prefs implements CacheTypes {
    public final SharedPreferences prefs;

    public Prefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public synchronized CachedValue get(String key) {
        String raw = prefs.getString(key, null);
        if (raw == null) return null;
        try {
            JSONObject json = new JSONObject(raw);
            long timestamp = json.getLong("timestamp");
            // A zero or negative timestamp is treated like a parse failure, so the entry is
            // removed and null returned.
            if (timestamp <= 0L) throw new JSONException("invalid timestamp");
            return new CachedValue(json.getString("value"), timestamp);
        } catch (JSONException unreadable) {
            // An unreadable entry is dropped.
            prefs.edit().remove(key).apply();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, CachedValue value) {
        try {
            prefs.edit().putString(key, new JSONObject()
                    .put("value", value.value).put("timestamp", value.timestamp).toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    @Override
    public synchronized void clear() {
        // Removes every key in these preferences, not only cache entries.
        prefs.edit().clear().apply();
    }
}
