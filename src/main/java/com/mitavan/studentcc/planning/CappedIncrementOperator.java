/*
 * Adds one to the input, capped at six: 5 and 6 both give 6.
 */
package com.mitavan.studentcc.planning;

import java.util.function.IntUnaryOperator;

public final class CappedIncrementOperator implements IntUnaryOperator {
  @Override
  public final int applyAsInt(int value) {
    return Math.min(6, value + 1);
  }
}
