package cyrerio.stats;

/** Durable stats-cache contract. */
public interface StatsCache {

    /**
     * A cached stats entry: the stats snapshot plus the wall-clock time it was fetched
     * (epoch millis).
     */
    final class Entry {
        public final ClassStats stats;
        public final long fetchedAtMillis;

        /**
         * Neither field is checked here. put requires non-null stats, and get rejects fetch times
         * at or below 0.
         */
        public Entry(ClassStats stats, long fetchedAtMillis) {
            this.stats = stats;
            this.fetchedAtMillis = fetchedAtMillis;
        }
    }
}
