package app.sync;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sync session state. The no-argument constructor fills the fields with counters,
 * the user constructor with the parse context and the cancellation flag.
 */
public final class SessionState {

    /**
     * Created lazily by getInstance with the no-argument constructor.
     */
    public static SessionState instance;

    // Process-wide sync metrics, counted on the shared instance (the no-argument constructor):
    // fallbackCount for tables written back from the cache, failureCount for rejected or rolled
    // back activations, requestCount for portal requests.
    public final AtomicLong requestCount;
    public final AtomicInteger fallbackCount;
    public final AtomicInteger failureCount;

    /** Registration number of the signed-in account, sent as regNo (set by SyncBridge.runSync). */
    public String regNo;
    /** Semester the run syncs, sent as semesterId / semSubId. */
    public final String userId;
    /** Cookie header of the portal session. */
    public String sessionToken;
    /** Staging area the run's tasks fill. */
    public final StagedData monitor;
    /** The portal's CSRF token, sent as _csrf. */
    public String csrfToken;
    public final SessionTracker metrics;
    /** Set to stop the run's tasks before their next attempt. */
    public final AtomicBoolean cancelled;

    public SessionState() {
        requestCount = new AtomicLong(0L);
        fallbackCount = new AtomicInteger(0);
        failureCount = new AtomicInteger(0);
        userId = null;
        monitor = null;
        metrics = null;
        cancelled = new AtomicBoolean(false);
    }

    public static synchronized SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    /**
     * The registration number. Task threads read it under the session's lock, which runSync holds
     * while it writes the tokens.
     */
    public final synchronized String getRegNo() {
        return regNo;
    }

    public final synchronized String getSessionToken() {
        return sessionToken;
    }

    /** The semester of this run. */
    public final synchronized String getUserId() {
        return userId;
    }

    /**
     * This constructor makes cancelled an AtomicBoolean and monitor the StagedData, which sync
     * steps read. The tokens stay null until runSync sets them.
     */
    public SessionState(String userToken) {
        requestCount = new AtomicLong(0L);
        fallbackCount = new AtomicInteger(0);
        failureCount = new AtomicInteger(0);
        cancelled = new AtomicBoolean(false);
        monitor = new StagedData(userToken);
        metrics = new SessionTracker();
        this.userId = userToken;
    }
}
