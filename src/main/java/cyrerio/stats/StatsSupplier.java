/*
 * Produces the Single of FetchResult for one class and term. It trims and validates both ids,
 * loads the cached entry, and returns that entry directly when it is fresh and no refresh is
 * forced. Otherwise it joins or starts the one shared fetch for the key. That fetch passes a
 * success through storeTask and turns errors into FetchResult values through fallback.
 */
package cyrerio.stats;

import app.grades.CacheTask;
import app.ui.Dispatcher;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;

public final class StatsSupplier implements Supplier {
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

        // Each id must be 1 to 80 characters, start with a letter or digit, and hold only letters,
        // digits, underscores and hyphens. A null id becomes empty and so fails.
        if (!rawClassId.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}")
                || !termId.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}")) {
            return Single.just(
                    new FetchResult(4, 4, null, 0L));
        }
        // For class "ab" and term "t1", the key is "2:ab:t1".
        String key = rawClassId.length() + ":" + rawClassId + ":" + termId;

        StatsCache.Entry cached = null;
        try {
            // A runtime failure while loading is ignored, and the lookup goes on as if nothing
            // were cached.
            cached = ((PrefsStatsCache) repository.cache).load(key);
        } catch (RuntimeException ignored) {
        }

        if (forceRefresh || !repository.isFresh(cached, repository.freshWindowMillis)) {
            // Concurrent requests for the same key share one pending fetch.
            synchronized (repository.inFlight) {
                // The lookup and the put below happen under one lock, so two callers cannot both
                // start a fetch for the same key.
                StatsRepository.PendingLoad s = (StatsRepository.PendingLoad) repository.inFlight.get(key);
                if (s == null) {
                    s = new StatsRepository.PendingLoad();
                    CyrerioClient client = repository.api;
                    Dispatcher subscribeTask = new Dispatcher(16, client, rawClassId);
                    Single request = Single.create(subscribeTask);
                    Dispatcher storeTask = new Dispatcher(17, repository, key);
                    // map applies storeTask to the successful result, and any exception it throws
                    // becomes an error that fallback handles.
                    Single stored = request.map(storeTask);
                    // On failure, invalid data is dropped from the cache; when unreachable, an entry up
                    // to MAX_AGE_MILLIS old is served as stale (source 3). Otherwise "no samples yet"
                    // is state 2 and any other failure state 3.
                    StatsCache.Entry stale = cached;
                    Function<Throwable, FetchResult> fallback = error -> {
                        // Errors other than CyrerioException get code 0 and end as state 3. For
                        // example, a 403 gives code 4 and so FetchResult(3, 4, null, 0).
                        int code = error instanceof CyrerioClient.CyrerioException ? ((CyrerioClient.CyrerioException) error).code : 0;
                        if (code == 2) repository.invalidate(key);
                        else if (code == 3 && repository.isFresh(stale, StatsRepository.MAX_AGE_MILLIS))
                            return FetchResult.cached(stale.stats, 3, stale.fetchedAtMillis);
                        return new FetchResult(code == 1 ? 2 : 3, 4, null, 0L);
                    };
                    Single recovered = stored.onErrorReturn(fallback);
                    CacheTask release = new CacheTask(repository, key, s, 1);
                    // doFinally runs release once the fetch succeeds, fails or is disposed.
                    Single finished = recovered.doFinally(release);
                    // The one fetch is shared by every caller for the key, and its result replayed.
                    s.request = finished.toObservable().replay(1).refCount().firstOrError();
                    repository.inFlight.put(key, s);
                }
                return s.request;
            }
        }

        // This is reached only when forceRefresh is false and isFresh accepted the loaded entry.
        return Single.just(
                FetchResult.cached(cached.stats, 2, cached.fetchedAtMillis));
    }
}
