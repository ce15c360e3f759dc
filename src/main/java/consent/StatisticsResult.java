/*
 * Bundles a statistics outcome with its source and fetch time; fromCache builds an AVAILABLE
 * result carrying a body, withStatus one with only a status.
 */
package consent;

/** What StatsClient hands to the UI: a status and, when known, the statistics body and its age. */
public final class StatisticsResult {
    public enum StatisticsStatus { AVAILABLE, UNAVAILABLE }

    public enum CacheSource { NETWORK, FRESH_CACHE, STALE_CACHE }

    public final StatisticsStatus status;
    public final String value;
    public final CacheSource source;
    public final long fetchedAtMillis;

    public StatisticsResult(StatisticsStatus status, String value, CacheSource source, long fetchedAtMillis) {
        this.status = status;
        this.value = value;
        this.source = source;
        this.fetchedAtMillis = fetchedAtMillis;
    }

    public static StatisticsResult fromCache(String value, CacheSource source, long fetchedAtMillis) {
        return new StatisticsResult(StatisticsStatus.AVAILABLE, value, source, fetchedAtMillis);
    }

    public static StatisticsResult withStatus(StatisticsStatus status) {
        // Value and source stay null and the fetch time zero, so callers must check status before
        // reading them.
        return new StatisticsResult(status, null, null, 0L);
    }
}
