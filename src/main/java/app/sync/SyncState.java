/*
 * Holds sync state in one of two shapes chosen by the constructor: a lazily created process-wide
 * instance of atomic counters and a map, or a per-run object carrying the semester id, its
 * SyncData and a SyncTracker. Fields are typed Object or Serializable because each shape stores
 * different concrete types in them.
 */
package app.sync;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class SyncState {
    public static SyncState instance;
    public Serializable lastSyncMillis;
    public final Serializable semesterSubId;
    public Serializable cookie;
    public final Object context;
    public Serializable regNo;
    public final Object tracker;
    public final Serializable counter;

    // Process-wide instance holding shared counters
    public SyncState() {
        lastSyncMillis = new AtomicLong(0L);
        semesterSubId = new ConcurrentHashMap<>();
        cookie = new AtomicInteger(0);
        new AtomicInteger(0);
        context = new AtomicInteger(0);
        regNo = new AtomicLong(0L);
        tracker = new AtomicInteger(0);
        counter = new AtomicInteger(0);
    }

    // State of a single sync run for one semester
    public SyncState(String semesterSubId) {
        counter = new AtomicBoolean(false);
        context = new SyncData(semesterSubId);
        tracker = new SyncTracker();
        this.semesterSubId = semesterSubId;
    }

    /**
     * Synchronized, so concurrent first callers still create only one shared instance.
     */
    public static synchronized SyncState getInstance() {
        if (instance == null) {
            instance = new SyncState();
        }
        return instance;
    }

    /**
     * Per-run instances never assign regNo or cookie, so these getters return null there until a
     * String is stored.
     */
    public final synchronized String getRegNo() {
        return (String) this.regNo;
    }

    public final synchronized String getCookie() {
        return (String) this.cookie;
    }

    public final synchronized String getSemesterSubId() {
        return (String) this.semesterSubId;
    }
}
