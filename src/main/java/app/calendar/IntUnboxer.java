/*
 * Unboxes each argument, cast to Integer, to its int; any other type throws ClassCastException and
 * null throws NullPointerException.
 */
package app.calendar;

import java.util.function.ToIntFunction;

public final class IntUnboxer implements ToIntFunction {
    public final int value;

    public IntUnboxer(int value) {
        this.value = value;
    }

    @Override
    public final int applyAsInt(Object o) {
        int value = this.value;
        int n = (Integer) o;
        return n;
    }

}
