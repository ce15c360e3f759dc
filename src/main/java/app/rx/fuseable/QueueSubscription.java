package app.rx.fuseable;

/**
 * Combines QueueFusion with Subscription and declares no members of its own.
 */
public interface QueueSubscription<T> extends QueueFusion<T>, org.reactivestreams.Subscription {

}
