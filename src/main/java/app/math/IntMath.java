/*
 * Integer division and base-2 logarithm under a chosen RoundingMode. divideRounding starts from
 * Java's truncating quotient and, when a remainder is left, moves it by one in the direction the
 * mode asks for. log2 works from the position of the highest set bit.
 */
package app.math;

import java.math.RoundingMode;
import java.util.Objects;

public final class IntMath {
    public static int divideRounding(int x, int y, RoundingMode mode) {
        Objects.requireNonNull(mode);

        if (y == 0)
            throw new ArithmeticException("/ by zero");

        // Java division truncates toward zero and rem takes the sign of x: x = -7, y = 2 gives div
        // = -3, rem = -1.
        int div = x / y;
        int rem = x - y * div;

        if (rem == 0) {
            return div;
        }

        /*
                        signum(x) * signum(y) where a zero value is taken to have
                        a positive sign

                */

        int signFactor = (x ^ y) >> 31 | 1;
        int r;
        switch (mode) {
            case UNNECESSARY:
                if (rem != 0)
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");

                r = div;
                break;
            case DOWN:
                r = div;
                break;
            case UP:
                r = div + signFactor;
                break;
            case CEILING:
                r = div;

                // signFactor is +1 when the true quotient is positive, so CEILING turns 7/2 into 4
                // but leaves -7/2 at -3; FLOOR below is the mirror case.
                if (signFactor > 0) {
                    r = div + signFactor;
                }

                break;
            case FLOOR:
                r = div;

                if (signFactor < 0) {
                    r = div + signFactor;
                }

                break;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                int absRem = Math.abs(rem);
                // difference is the remainder minus its distance to the next multiple of y:
                // negative stays at div, positive moves away, and zero is an exact tie, as in 7/2
                // where both are 1.
                int difference = absRem - (Math.abs(y) - absRem);

                if (difference == 0) {
                    // On a tie HALF_UP moves away from zero, HALF_EVEN moves only when div is odd
                    // (7/2 gives 4, 5/2 gives 2), and HALF_DOWN stays.
                    r = (mode == RoundingMode.HALF_UP | (mode == RoundingMode.HALF_EVEN & (div & 1) != 0)) ? 1 : 0;
                } else {
                    r = difference > 0 ? 1 : 0;
                }

                if (r != 0) {
                    return div + signFactor;
                }

                return div;
            default:
                throw new AssertionError();
        }

        return r;
    }

    public static int log2(int x, RoundingMode mode) {
        if (x <= 0) {
            throw new IllegalArgumentException("x (" + x + ") must be > 0");
        }

        switch (mode) {
            case UNNECESSARY:
                // x - 1 & x clears the lowest set bit, so it is zero only for powers of two: 8
                // gives 3, 6 throws.
                if ((x > 0) & ((x - 1 & x) == 0)) {
                    return 31 - Integer.numberOfLeadingZeros(x);
                }

                throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
            case DOWN:
            case FLOOR:
                return 31 - Integer.numberOfLeadingZeros(x);
            case UP:
            case CEILING:
                // One more than the floor log of x - 1 is the ceiling: x = 5 gives 3, x = 8 gives
                // 3, x = 1 gives 0.
                return 32 - Integer.numberOfLeadingZeros(x - 1);
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                int leadingZeros = Integer.numberOfLeadingZeros(x);
                int cmp = ~~(-1257966797 >>> leadingZeros) - x;
                int logFloor = 31 - leadingZeros;
                return logFloor + (cmp >>> 31);
            default:
                throw new AssertionError();
        }
    }
}
