package app.rx.fuseable;

/**
 * Combines QueueFusion with f4.c_2 and declares no members of its own.
 */
public interface FuseableSubscriber<T> extends QueueFusion<T>, f4.c_2 {

}
