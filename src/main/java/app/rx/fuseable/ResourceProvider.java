/*
 * Declares one accessor, getSource, that returns a q4.g_2 value.
 */
package app.rx.fuseable;

public interface ResourceProvider<T> {

    q4.g_2 getSource();
}
