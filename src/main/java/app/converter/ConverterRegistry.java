/*
 * Keeps a list of AdapterEntry pairs, each a class and its ResourceEncoder, and finds the encoder
 * for a class.
 */
package app.converter;

import com.bumptech.glide.load.ResourceEncoder;

import java.util.ArrayList;

public final class ConverterRegistry {

    public final ArrayList entries = new ArrayList();

    public static final class AdapterEntry<T> {
        public final Class<T> type;
        public final ResourceEncoder<T> converter;

        public AdapterEntry(Class<T> type, ResourceEncoder<T> converter) {
            this.type = type;
            this.converter = converter;
        }
    }

    /**
     * Scans in list order and returns the encoder of the first entry whose type is cls or a
     * supertype of it, or null if none matches; so an Object entry listed first wins every lookup.
     */
    public final synchronized <Z> ResourceEncoder<Z> findConverter(Class<Z> cls) {
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            AdapterEntry entry = (AdapterEntry) this.entries.get(i);
            if (entry.type.isAssignableFrom(cls)) {
                return entry.converter;
            }
        }
        return null;
    }
}
