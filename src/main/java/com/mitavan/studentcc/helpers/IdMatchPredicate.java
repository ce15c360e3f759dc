/*
 * Matches an item's id against a fixed expected id for use as a java.util.function.Predicate
 * filter. Mode 0 treats items as InAppMessage, and any other mode treats them as
 * PlanRepository.Plan.
 */
package com.mitavan.studentcc.helpers;

import com.mitavan.studentcc.models.InAppMessage;
import com.mitavan.studentcc.planning.PlanRepository;

import java.util.function.Predicate;

public final class IdMatchPredicate implements Predicate
{
    public final int mode;
    public final String expectedId;

    public IdMatchPredicate (final String _expectedId, final int _mode)
    {
        mode = _mode;
        expectedId = _expectedId;
    }

    @Override
    public final boolean test (final Object object)
    {
        String _expectedId = expectedId;

        // The comparison order differs by branch. Mode 0 calls equals on the expected id, so that
        // id must be non-null. The plan branch calls equals on the plan's id, so the plan's id
        // must be non-null.
        switch (mode)
        {
            case 0:

                /* InAppMessage */
                InAppMessage message = (InAppMessage) object;
                return _expectedId.equals(message.id);

            default:

                /* Plan */
                PlanRepository.Plan plan = (PlanRepository.Plan) object;
                return plan.id.equals(_expectedId);
        }
    }
}
