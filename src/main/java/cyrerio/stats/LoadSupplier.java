package cyrerio.stats;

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
        // A new loader is built on each call, so validation, the cache read and the in-flight
        // lookup happen when get runs, not when this supplier is built.
        StatsLoader loader = new StatsLoader(repository, classId, deviceId, force);
        return new r4.c_2(loader, 0).h(A4.a_2.c);
    }
}
