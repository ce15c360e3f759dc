package consent;

/** The class-statistics cache of StatsClient: raw statistics bodies with their fetch time. */
public interface CacheTypes {

    final class CachedValue {
        public final String value;
        public final long timestamp;

        public CachedValue(String value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }
    }

    CachedValue get(String key);

    void put(String key, CachedValue value);

    void clear();
}
