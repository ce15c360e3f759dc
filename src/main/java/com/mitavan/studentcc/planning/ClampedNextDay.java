/*
 * Advances a day index by one, capping the result at 6.
 */
package com.mitavan.studentcc.planning;

import java.util.function.IntUnaryOperator;

public final class ClampedNextDay implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int i) {
        return Math.min(6, i + 1);
    }
}
