/*
 * Stores class aggregates as JSON strings in SharedPreferences under caller-supplied keys, capped
 * at 250 entries. saveEntry writes the aggregate with its fetch time, and loadEntry reads it back
 * through StatisticsCache.parseClassStatistics, deleting any entry it cannot read. Every method is
 * synchronized on the instance.
 */
package app.grades;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public final class SharedPrefsGradeCache implements ParticipantRevisions {
    public final SharedPreferences prefs;
    public SharedPrefsGradeCache(SharedPreferences prefs) { this.prefs = prefs; }
    public final synchronized void clear() { prefs.edit().clear().apply(); }
    public final synchronized void saveEntry(String key, RevisionEntry entry) {
        try {
            ClassAggregate aggregate = entry.participant;
            JSONObject json = aggregate.basis.toJson();
            json.put("source", "studentcc");
            // Mean, variance and sd are written only when sufficient, so an empty cohort is stored
            // as insufficient_data with just its counts.
            json.put("status", aggregate.isSufficient() ? "available" : "insufficient_data");
            json.put("count", aggregate.count);
            json.put("minContributors", aggregate.minContributors);
            if (aggregate.cgpaAtLeastNineCount != null) json.put("cgpaAtLeastNineCount", aggregate.cgpaAtLeastNineCount);
            if (aggregate.isSufficient()) {
                json.put("mean", aggregate.mean);
                json.put("variance", aggregate.variance);
                json.put("sd", aggregate.sd);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // updatedAt 0, which the aggregate allows only for empty cohorts, is stored as JSON
            // null; other values become a UTC timestamp with milliseconds.
            json.put("updatedAt", aggregate.updatedAt == 0L ? JSONObject.NULL : format.format(new Date(aggregate.updatedAt)));
            json.put("cacheVersion", 1);
            json.put("fetchedAtMillis", entry.revision);
            android.content.SharedPreferences.Editor editor = prefs.edit();
            java.util.Map<String, ?> all = prefs.getAll();
            // When the cache is full, evict the entry fetched longest ago.
            if (!all.containsKey(key) && all.size() >= 250) {
                String oldest = null; long oldestAt = Long.MAX_VALUE;
                for (java.util.Map.Entry<String, ?> item : all.entrySet()) {
                    long at = 0L; try { at = new JSONObject(String.valueOf(item.getValue())).optLong("fetchedAtMillis", 0L); } catch (Exception ignored) {}
                    if (oldest == null || at < oldestAt) { oldest = item.getKey(); oldestAt = at; }
                }
                if (oldest != null) editor.remove(oldest);
            }
            // The removal and the new value share one editor and are applied together.
            editor.putString(key, json.toString()).apply();
        } catch (Exception e) {
            // Caching is best-effort; failures are ignored.
        }
    }
    public final synchronized RevisionEntry loadEntry(AssessmentKey basis, String key) {
        String raw = prefs.getString(key, null); if (raw == null) return null;
        try {
            JSONObject json = new JSONObject(raw);
            // A different cacheVersion or non-positive fetch time falls into the catch, which
            // deletes the entry so later loads miss instead of failing again.
            if (json.getInt("cacheVersion") != 1 || json.getLong("fetchedAtMillis") <= 0) throw new IllegalArgumentException();
            return new RevisionEntry(StatisticsCache.parseClassStatistics(basis, raw), json.getLong("fetchedAtMillis"));
        } catch (Exception e) {
            prefs.edit().remove(key).apply();
            return null;
        }
    }
}
