package app.rx.fuseable;

/**
 * Combines QueueFusion with J5.c_2 and declares no members of its own.
 */
public interface QueueSubscription<T> extends QueueFusion<T>, J5.c_2 {

}
