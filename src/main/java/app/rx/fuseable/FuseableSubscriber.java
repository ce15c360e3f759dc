package app.rx.fuseable;

/**
 * Combines QueueFusion with Disposable and declares no members of its own.
 */
public interface FuseableSubscriber<T> extends QueueFusion<T>, io.reactivex.rxjava3.disposables.Disposable {

}
