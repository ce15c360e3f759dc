package consent;

import android.content.SharedPreferences;

import app.grades.CourseContribution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sharing outbox: one JSON record per account key ("account_" + hash) in SharedPreferences.
 * A record holds the consent choice, the endpoint it was given for, the queued and the last sent
 * course totals and CGPA summary, and a revision that every change raises. Callers that read,
 * change and write a record hold this object's lock.
 */
public final class SharingSettingsStore {
    /** Version 3 consent also covers the class tally sent with the CGPA summary. */
    public static final int CONSENT_VERSION = 3;

    public final SharedPreferences prefs;

    public SharingSettingsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static final class ConsentRecord {
        public boolean exists;
        public boolean enabled;
        public boolean removalPending;
        public String ownerHash = "";
        public String endpoint = "";
        public long revision;
        public int consentVersion;
        public String subject;
        public boolean shareClassTally;
        public final LinkedHashMap<String, CourseContribution> pendingByKey = new LinkedHashMap<>();
        public final LinkedHashMap<String, String> sentByKey = new LinkedHashMap<>();
        public Boolean pendingAcademicSummary;
        public Boolean sentAcademicSummary;
    }

    /** A stable description of a queued total; equal descriptions mean nothing changed. */
    public static String describePending(CourseContribution contribution) {
        return contribution.toKeyString() + "|" + contribution.courseCode + "|" + contribution.total;
    }

    /** A missing or unreadable record reads as a fresh one with exists false. */
    public synchronized ConsentRecord readState(String accountKey) {
        ConsentRecord record = new ConsentRecord();
        String raw = accountKey == null || accountKey.isEmpty() ? null : prefs.getString(accountKey, null);
        if (raw == null) return record;
        try {
            JSONObject json = new JSONObject(raw);
            record.enabled = json.optBoolean("enabled", false);
            record.removalPending = json.optBoolean("removalPending", false);
            record.ownerHash = json.optString("ownerHash", "");
            record.endpoint = json.optString("endpoint", "");
            record.revision = json.optLong("revision", 0L);
            record.consentVersion = json.optInt("consentVersion", 0);
            record.subject = json.has("subject") ? json.getString("subject") : null;
            record.shareClassTally = json.optBoolean("shareClassTally", false);
            JSONObject pending = json.optJSONObject("pending");
            if (pending != null) {
                for (Iterator<String> keys = pending.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject item = pending.getJSONObject(key);
                    try {
                        record.pendingByKey.put(key, CourseContribution.fromJson(item));
                    } catch (IllegalArgumentException ignored) {
                        // A queued total that no longer validates is dropped.
                    }
                }
            }
            JSONObject sent = json.optJSONObject("sent");
            if (sent != null) {
                for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    record.sentByKey.put(key, sent.getString(key));
                }
            }
            record.pendingAcademicSummary = json.has("pendingSummary") ? json.getBoolean("pendingSummary") : null;
            record.sentAcademicSummary = json.has("sentSummary") ? json.getBoolean("sentSummary") : null;
            record.exists = true;
        } catch (JSONException unreadable) {
            return new ConsentRecord();
        }
        return record;
    }

    /** Writes synchronously; a failed commit throws so callers report that nothing was saved. */
    public synchronized void writeState(String accountKey, ConsentRecord record) {
        try {
            JSONObject json = new JSONObject();
            json.put("enabled", record.enabled);
            json.put("removalPending", record.removalPending);
            json.put("ownerHash", record.ownerHash == null ? "" : record.ownerHash);
            json.put("endpoint", record.endpoint == null ? "" : record.endpoint);
            json.put("revision", record.revision);
            json.put("consentVersion", record.consentVersion);
            if (record.subject != null) json.put("subject", record.subject);
            json.put("shareClassTally", record.shareClassTally);
            JSONObject pending = new JSONObject();
            for (Map.Entry<String, CourseContribution> entry : record.pendingByKey.entrySet()) {
                CourseContribution contribution = entry.getValue();
                JSONObject item = contribution.basis.toJson();
                item.put("courseCode", contribution.courseCode);
                item.put("total", contribution.total);
                pending.put(entry.getKey(), item);
            }
            json.put("pending", pending);
            JSONObject sent = new JSONObject();
            for (Map.Entry<String, String> entry : record.sentByKey.entrySet()) sent.put(entry.getKey(), entry.getValue());
            json.put("sent", sent);
            if (record.pendingAcademicSummary != null) json.put("pendingSummary", record.pendingAcademicSummary.booleanValue());
            if (record.sentAcademicSummary != null) json.put("sentSummary", record.sentAcademicSummary.booleanValue());
            if (!prefs.edit().putString(accountKey, json.toString()).commit()) {
                throw new IllegalStateException("Sharing settings could not be saved");
            }
        } catch (JSONException error) {
            throw new IllegalStateException(error);
        }
    }

    /** Turns sharing on for the key under the current consent version. */
    public synchronized void enable(String accountKey, String ownerHash, String endpoint) {
        ConsentRecord record = readState(accountKey);
        record.enabled = true;
        record.removalPending = false;
        record.ownerHash = ownerHash;
        record.endpoint = endpoint;
        record.consentVersion = CONSENT_VERSION;
        record.revision += 1L;
        writeState(accountKey, record);
    }

    /** Turns sharing off and queues removal of everything shared under the key. */
    public synchronized void markRemoval(String accountKey, String ownerHash, String endpoint) {
        ConsentRecord record = readState(accountKey);
        record.enabled = false;
        record.removalPending = true;
        record.ownerHash = ownerHash;
        record.endpoint = endpoint;
        record.pendingByKey.clear();
        record.pendingAcademicSummary = null;
        record.revision += 1L;
        writeState(accountKey, record);
    }

    /**
     * After a confirmed removal: keeps an "off" record but forgets what was sent and the subject.
     * Skipped when the record changed (another revision) since the removal was started.
     */
    public synchronized void disableIfRevision(String accountKey, long revision) {
        ConsentRecord record = readState(accountKey);
        if (!record.exists || record.revision != revision) return;
        record.enabled = false;
        record.removalPending = false;
        record.subject = null;
        record.pendingByKey.clear();
        record.sentByKey.clear();
        record.pendingAcademicSummary = null;
        record.sentAcademicSummary = null;
        record.revision += 1L;
        writeState(accountKey, record);
    }

    /** Records a sent CGPA summary and dequeues it when the queue still holds the same value. */
    public synchronized void recordSummaryChoice(String accountKey, Boolean summary, boolean shareClassTally) {
        ConsentRecord record = readState(accountKey);
        if (!record.enabled || record.removalPending) return;
        record.sentAcademicSummary = summary;
        record.shareClassTally = shareClassTally;
        if (summary != null && summary.equals(record.pendingAcademicSummary)) record.pendingAcademicSummary = null;
        writeState(accountKey, record);
    }

    /** Every account key whose record belongs to this owner hash. */
    public synchronized ArrayList<String> findOwnedKeys(String ownerHash) {
        ArrayList<String> keys = new ArrayList<>();
        if (ownerHash == null || ownerHash.isEmpty()) return keys;
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("account_") && ownerHash.equals(readState(key).ownerHash)) keys.add(key);
        }
        return keys;
    }
}
