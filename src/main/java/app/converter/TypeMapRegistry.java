/*
 * Groups MappingEntry records, each a source class, a target class and a ResourceDecoder, under
 * string keys, and remembers the order in which keys were first seen. mappingsFor creates a key's
 * bucket on demand, and findTargets walks the buckets in that key order to report which targets a
 * source can reach.
 */
package app.converter;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TypeMapRegistry {

    public final ArrayList keys = new ArrayList();
    public final HashMap mappings = new HashMap();

    /**
     * The first request for a key appends it to keys and creates its empty list. The live list is
     * returned, so callers add entries to it directly.
     */
    public final synchronized List<MappingEntry<?, ?>> mappingsFor(String key) {
        ArrayList keyList = this.keys;
        if (!keyList.contains(key)) {
            keyList.add(key);
        }
        List<MappingEntry<?, ?>> entries = (List) this.mappings.get(key);
        if (entries == null) {
            entries = new ArrayList();
            this.mappings.put(key, entries);
        }
        return entries;
    }

    // Collects the distinct target classes reachable from sourceClass that are assignable to targetClass
    public final synchronized ArrayList findTargets(Class sourceClass, Class targetClass) {
        ArrayList result = new ArrayList();
        for (String key : (ArrayList<String>) this.keys) {
            List<MappingEntry<?, ?>> entries = (List) this.mappings.get(key);
            if (entries != null) {
                for (MappingEntry mappingEntry : entries) {
                    if (mappingEntry.source.isAssignableFrom(sourceClass) && targetClass.isAssignableFrom(mappingEntry.target)) {
                        if (!result.contains(mappingEntry.target)) {
                            result.add(mappingEntry.target);
                        }
                    }
                }
            }
        }
        return result;
    }

    public static final class MappingEntry<T, R> {
        public final Class<T> source;
        public final Class<R> target;
        public final ResourceDecoder<T, R> mapper;

        public MappingEntry(Class<T> source, Class<R> target, ResourceDecoder<T, R> mapper) {
            this.source = source;
            this.target = target;
            this.mapper = mapper;
        }
    }
}
