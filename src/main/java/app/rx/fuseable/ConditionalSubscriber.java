package app.rx.fuseable;

/**
 * Adds a boolean test per item on top of FlowableSubscriber.
 */
public interface ConditionalSubscriber<T> extends io.reactivex.rxjava3.core.FlowableSubscriber<T> {

    boolean test(T t);
}
