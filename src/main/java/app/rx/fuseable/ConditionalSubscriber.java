package app.rx.fuseable;

/**
 * Adds a boolean test per item on top of e4.h_2.
 */
public interface ConditionalSubscriber<T> extends e4.h_2<T> {

    boolean test(T t);
}
