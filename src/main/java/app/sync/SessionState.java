package app.sync;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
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
    public Serializable requestCount;
    public final Serializable userId;
    public Serializable sessionData;
    public final Object monitor;
    public Serializable csrfToken;
    public final Object metrics;
    public final Serializable cancelled;

    public SessionState() {
        requestCount = new AtomicLong(0L);
        userId = new ConcurrentHashMap<>();
        sessionData = new AtomicInteger(0);
        new AtomicInteger(0);
        monitor = new AtomicInteger(0);
        csrfToken = new AtomicLong(0L);
        metrics = new AtomicInteger(0);
        cancelled = new AtomicInteger(0);
    }

    public static synchronized SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    /**
     * The field must hold a String or null; the cast fails on the counters that the no-argument
     * constructor stores.
     */
    public final synchronized String getCsrfToken() {
        return (String) csrfToken;
    }

    public final synchronized String getSessionData() {
        return (String) sessionData;
    }

    public final synchronized String getUserId() {
        return (String) userId;
    }

    /**
     * This constructor makes cancelled an AtomicBoolean and monitor a CourseParseContext, which
     * sync steps cast to. requestCount, sessionData and csrfToken stay null.
     */
    public SessionState(String userToken) {
        cancelled = new AtomicBoolean(false);
        monitor = new StagedData(userToken);
        metrics = new SessionTracker();
        this.userId = userToken;
    }
}
