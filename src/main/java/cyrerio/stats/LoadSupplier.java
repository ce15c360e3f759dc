/*
 * Wraps a stats load so that nothing runs until subscription: get builds a StatsSupplier from the
 * stored repository, class, device and force flag and defers it.
 */
package cyrerio.stats;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.function.Supplier;

/** Defers a stats load for one class and device onto the IO scheduler. */
public final class LoadSupplier implements Supplier {

    public final StatsRepository repository;
    public final String classId;
    public final String deviceId;
    public final boolean force;

    public LoadSupplier(StatsRepository repository, String classId, String deviceId, boolean force) {
        this.repository = repository;
        this.classId = classId;
        this.deviceId = deviceId;
        this.force = force;
    }

    @Override
    public final Object get() {
        StatsSupplier loader = new StatsSupplier(repository, classId, deviceId, force);
        // Single.defer calls the loader afresh for each subscriber, and subscribeOn moves that
        // call and the subscription onto the IO scheduler instead of the caller's thread.
        return Single.defer(loader).subscribeOn(Schedulers.io());
    }
}
