/*
 * Holds transcoder entries, each a source class, an output class and the transcoder between them.
 * It answers which output classes a data class can reach for a requested resource class.
 */
package app.transcode;

import java.util.ArrayList;

public final class TranscoderRegistry {
    public final ArrayList entries = new ArrayList();

    public static final class TranscoderEntry<Z, R> {
        public final Class<Z> dataClass;
        public final Class<R> transcodedClass;
        public final ResourceTranscoder<Z, R> transcoder;

        public TranscoderEntry(Class<Z> dataClass, Class<R> transcodedClass, ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodedClass = transcodedClass;
            this.transcoder = transcoder;
        }
    }

    public final synchronized ArrayList getTranscodeClasses(Class<?> dataClass, Class<?> resourceClass) {
        ArrayList r = new ArrayList();

        // When the data already fits the requested class, that class alone is returned and no
        // entry is consulted.
        if (resourceClass.isAssignableFrom(dataClass)) {
            r.add(resourceClass);
            return r;
        }

        for (Object entry0 : entries) {
            TranscoderEntry entry = (TranscoderEntry) entry0;

            // Both sides match by supertype, and results keep registration order without
            // duplicates. An entry (Bitmap, byte[]) matches data Bitmap with resource byte[],
            // giving [byte[]]. No match gives an empty list.
            if (entry.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(entry.transcodedClass) && !r.contains(entry.transcodedClass)) {
                r.add(entry.transcodedClass);
            }
        }


        return r;
    }
}
