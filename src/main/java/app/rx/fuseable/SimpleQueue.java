/*
 * Minimal queue contract with offer, poll, isEmpty and clear.
 */
package app.rx.fuseable;

public interface SimpleQueue<T> {

    boolean offer(T value);

    T poll();

    boolean isEmpty();

    void clear();
}
