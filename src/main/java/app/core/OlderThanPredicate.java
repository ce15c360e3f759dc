/*
 * A Predicate that matches an InAppMessage whose timestamp falls strictly before a fixed cutoff.
 */
package app.core;

import com.mitavan.studentcc.models.InAppMessage;

import java.util.function.Predicate;

public final class OlderThanPredicate implements Predicate {
    public final long cutoffTimestamp;

    public OlderThanPredicate(long cutoffTimestamp) {
        this.cutoffTimestamp = cutoffTimestamp;
    }

    @Override
    public final boolean test(Object obj) {
        // With cutoff 1000, a timestamp of 999 matches and a timestamp of 1000 does not.
        return ((InAppMessage) obj).timestamp < this.cutoffTimestamp;
    }
}
