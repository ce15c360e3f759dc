/*
 * Accepts InAppMessage items whose timestamp is earlier than a fixed cutoff.
 */
package com.mitavan.studentcc.helpers;

import com.mitavan.studentcc.models.InAppMessage;

import java.util.function.Predicate;

public final class OlderThanPredicate implements Predicate
{
    public final long cutoff;

    public OlderThanPredicate (final long _cutoff)
    {
        cutoff = _cutoff;
    }

    @Override
    public final boolean test (final Object object)
    {
        InAppMessage message = (InAppMessage) object;
        // The comparison is strict, so a message stamped exactly at the cutoff is not treated as
        // older.
        return message.timestamp < cutoff;
    }
}
