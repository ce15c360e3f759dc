/*
 * Marker type that declares nothing beyond SimpleQueue's four operations.
 */
package app.rx.fuseable;

public interface QueueView<T> extends SimpleQueue<T> {

}
