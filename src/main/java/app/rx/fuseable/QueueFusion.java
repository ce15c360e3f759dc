/*
 * Adds a requestFusion(int) call taking and returning an int mode.
 */
package app.rx.fuseable;

public interface QueueFusion<T> extends SimpleQueue<T> {

    int requestFusion(int mode);
}
