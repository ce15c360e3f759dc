/*
 * Immutable outcome of one statistics lookup: a state code, a second code stored as marksBasis,
 * optional statistics and a fetch time; cached fixes state at 1.
 */
package cyrerio.stats;

public final class FetchResult {
    public final int state;
    public final int marksBasis;
    public final ClassStats statistics;
    public final long fetchedAtMillis;
    public FetchResult(int state, int marksBasis, ClassStats statistics, long at) {
        this.state = state;
        this.marksBasis = marksBasis;
        this.statistics = statistics;
        fetchedAtMillis = at;
    }

    public static FetchResult cached(ClassStats s, int b, long t) {
        return new FetchResult(1, b, s, t);
    }
}
