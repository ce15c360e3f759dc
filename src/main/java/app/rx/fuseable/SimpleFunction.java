package app.rx.fuseable;

/**
 * Adds nothing to Supplier, and the annotation keeps it usable as a lambda target.
 */
@FunctionalInterface
public interface SimpleFunction<T> extends io.reactivex.rxjava3.functions.Supplier<T> {

}
