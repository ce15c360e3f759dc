package app.rx.fuseable;

/**
 * A queue that is always empty: poll gives null, offer throws, and request, cancel and clear do nothing.
 */
public abstract class EmptyQueueSubscription<T> implements QueueSubscription<T>, FuseableSubscriber<T> {

    @Override
    public final int requestFusion(int mode) {
        return 2;
    }

    @Override
    public final boolean offer(T e) {
        // Should not be called!
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final T poll() {
        return null;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void request(long n) {
    }

    @Override
    public final void cancel() {
    }
}
