package cyrerio.stats;

import app.grades.CacheTask;
import app.tasks.FallbackTask;
import app.ui.Dispatcher;

import java.util.concurrent.atomic.AtomicReference;

import p9.k_2;

import q9.i_2;
import q9.j_2;
import q9.l;
import q9.o_2;

/**
 * Yields one of three things for a class and term: an invalid-input result, a fresh cached result,
 * or a fetch shared by all callers for that key.
 */
public final class StatsSupplier implements h9.h_2 {
    public final StatsRepository repository;
    public final String classId;
    public final String termId;
    public final boolean forceRefresh;

    public StatsSupplier(
            StatsRepository repository,
            String classId,
            String termId,
            boolean forceRefresh) {
        this.repository = repository;
        this.classId = classId;
        this.termId = termId;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object get() {
        StatsRepository repository = this.repository;
        String rawClassId = classId;
        String termId = this.termId;
        boolean forceRefresh = this.forceRefresh;
        // A null id becomes empty, which then fails the pattern check below.
        if (rawClassId == null) {
            rawClassId = "";
        } else {
            rawClassId = rawClassId.trim();
        }

        if (termId == null) {
            termId = "";
        } else {
            termId = termId.trim();
        }

        // Each id must be 1–80 letters, digits, '_' or '-', starting with a letter or digit.
        // Anything else returns state 4 without reading the cache or the network.
        if (!rawClassId.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}")
                || !termId.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}")) {
            return new i_2<FetchResult>(
                    new FetchResult(4, 4, null, 0L),
                    1);
        }
        // For class "ab" and term "T1" this gives "2:ab:T1". The key names stored
        // SharedPreferences entries, so changing its format orphans them.
        String key = rawClassId.length() + ":" + rawClassId + ":" + termId;

        StatsCache.CachedStats cached = null;
        // A cache failure counts as a miss, so the fetch still goes ahead.
        try {
            cached = ((PrefsStatsCache) repository.cache).load(key);
        } catch (RuntimeException ignored) {
        }

        // A null entry is never fresh, so the cached return at the end only runs with a non-null
        // entry. forceRefresh skips even a fresh one.
        if (forceRefresh || !repository.isFresh(cached, repository.freshnessMillis)) {
            // Concurrent requests for the same key share one pending fetch.
            synchronized (repository.inFlight) {
                // A new fetch is built only when no slot exists for this key. Callers arriving
                // later get the same pending object while the slot stays in inFlight.
                StatsRepository.Slot2 s = repository.inFlight.get(key);
                if (s == null) {
                    s = new StatsRepository.Slot2();
                    CyrerioClient client = repository.client;
                    Dispatcher subscribeTask = new Dispatcher(16, client, rawClassId);
                    q9.a_2 request = new q9.a_2<>(subscribeTask);
                    Dispatcher storeTask = new Dispatcher(17, repository, key);
                    j_2 stored = new j_2<>(request, storeTask);
                    FallbackTask fallback = new FallbackTask(repository, key, cached, 9);
                    l recovered = new l<>(stored, fallback, null);
                    CacheTask release = new CacheTask(repository, key, s, 1);
                    q9.c_2 finished = new q9.c_2<>(recovered, release);
                    e9.j_2 upstream;
                    if ((Object) finished instanceof k9.c_2) {
                        upstream = ((k9.c_2) (Object) finished).a();
                    } else {
                        upstream = new o_2<>(finished);
                    }
                    o4.a_2.H(1, "bufferSize");
                    p9.l.f_2 bufferFactory = new p9.l.f_2<>();
                    AtomicReference current = new AtomicReference<>();
                    p9.l.h_2 replaySource = new p9.l.h_2<>(current, bufferFactory);
                    p9.l replay = new p9.l<>(replaySource, upstream, current, bufferFactory);
                    k_2 shared = new k_2<>(replay);
                    s.pending = new p9.e<>(shared);
                    // Stored while the lock is held, so a concurrent caller for the same key finds
                    // this slot instead of starting a second fetch.
                    repository.inFlight.put(key, s);
                }
                return s.pending;
            }
        }

        // A fresh cache hit returns without any network request.
        return new i_2<FetchResult>(
                FetchResult.cached(cached.stats, 2, cached.fetchedAtMillis),
                1);
    }
}
