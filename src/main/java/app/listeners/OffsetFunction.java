/*
 * An RxJava mapping function that adds a fixed offset to each Integer it receives; for example,
 * offset 5 maps 3 to 8. Input that is not an Integer fails the cast.
 */
package app.listeners;

import com.mitavan.studentcc.activities.MainActivity;

import io.reactivex.rxjava3.functions.Function;

public final class OffsetFunction implements Function {
    public final int offset;

    public OffsetFunction(final int offset) {
        this.offset = offset;
    }

    @Override
    public final Object apply(final Object o) {
        final int requestCode = MainActivity.requestCode;
        return ((Integer)o).intValue() + this.offset;
    }
}
