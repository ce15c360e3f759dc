/*
 * A Disposable whose state lives in its own AtomicReference slot, with the mode field a fixed at
 * construction. In mode 0, disposing swaps the slot to null and runs the Cancellable that was held
 * there, and a null slot means disposed. In mode 1, dispose and isDisposed go through
 * DisposableHelper on the Disposable held in the slot.
 */
package i4;

import java.util.concurrent.atomic.AtomicReference;

/**
 * When a is 0 it wraps a Cancellable to cancel. When a is 1 it holds a Disposable handled through DisposableHelper.
 */
public final class a_2 extends AtomicReference implements io.reactivex.rxjava3.disposables.Disposable {
    public final int a;

    public a_2(io.reactivex.rxjava3.functions.Cancellable cancellable) {
        super(cancellable);
        this.a = 0;
    }

    public a_2(a_2 value) {
        super();
        this.a = 1;
        // lazySet publishes the initial Disposable with an ordered write rather than a full
        // volatile write.
        lazySet(value);
    }

    public a_2() {
        super();
        this.a = 1;
    }

    @Override
    public final void dispose() {
        switch (this.a) {
            case 0:
                // getAndSet(null) makes cancel run at most once, even if dispose() is called
                // concurrently.
                if (get() != null) {
                    io.reactivex.rxjava3.functions.Cancellable c = (io.reactivex.rxjava3.functions.Cancellable) getAndSet(null);
                    if (c != null) {
                        try {
                            c.cancel();
                        } catch (Throwable thr) {
                            // Fatal errors are rethrown; any other failure from cancel goes to the
                            // RxJavaPlugins error handler instead of escaping dispose().
                            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(thr);
                            io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(thr);
                        }
                    }
                }
                return;
            default:
                io.reactivex.rxjava3.internal.disposables.DisposableHelper.dispose(this);
                return;
        }
    }

    public final boolean isDisposed() {
        switch (this.a) {
            case 0:
                // Also true when the object was built with a null Cancellable.
                return get() == null;
            default:
                return io.reactivex.rxjava3.internal.disposables.DisposableHelper.isDisposed((io.reactivex.rxjava3.disposables.Disposable) get());
        }
    }
}
