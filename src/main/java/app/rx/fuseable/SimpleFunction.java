package app.rx.fuseable;

/**
 * Adds nothing to h4.f_2, and the annotation keeps it usable as a lambda target.
 */
@FunctionalInterface
public interface SimpleFunction<T> extends h4.f_2<T> {

}
