/*
 * Immutable outcome of a statistics lookup: a status, a source, the aggregate and its timestamp.
 */
package app.grades;

public final class CacheResult {

    public final int status;
    public final int source;
    public final ClassAggregate value;
    public final long timestamp;

    public CacheResult(int status, int source, ClassAggregate classAggregate, long timestamp) {
        this.status = status;
        this.source = source;
        this.value = classAggregate;
        this.timestamp = timestamp;
    }

    public static CacheResult of(ClassAggregate classAggregate, int source, long timestamp) {
        CacheResult result;
        // Status is 1 for a sufficient aggregate and 2 otherwise; the caller chooses the source.
        result = new CacheResult(classAggregate.isSufficient() ? 1 : 2, source, classAggregate, timestamp);
        return result;
    }

    public static CacheResult ofStatus(int status) {
        // Results without a value carry source 4 and timestamp 0.
        return new CacheResult(status, 4, null, 0);
    }
}
