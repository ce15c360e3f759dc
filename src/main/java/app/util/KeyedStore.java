/*
 * Pairs a fixed int capacity with a raw HashMap of entries; the class only stores capacity.
 */
package app.util;

import java.util.HashMap;

public final class KeyedStore {
    public final int capacity;
    public final HashMap entries;

    public KeyedStore(int capacity) {
        this.capacity = capacity;
        this.entries = new HashMap();
    }
}
