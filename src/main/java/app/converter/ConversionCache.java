/*
 * Holds a map from TypeKey to LoadPath, an atomic slot for one TypeKey and a shared LoadPath
 * constant built from one pass-through decode step; the class only declares them and has no
 * methods.
 */
package app.converter;

import collection.ArrayMap;
import key.TypeKey;
import pipeline.DecodePath;
import pipeline.LoadPath;
import app.transcode.IdentityTranscoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class ConversionCache {
    // Placeholder path made of a single pass-through decode step between Object types
    public static final LoadPath<?, ?, ?> EMPTY_CONVERSION = new LoadPath<>(
        Object.class,
        Object.class,
        Object.class,
        Collections.singletonList(
            new DecodePath<>(
                Object.class,
                Object.class,
                Object.class,
                Collections.emptyList(),
                new IdentityTranscoder<>(),
                null
            )
        ),
        null
    );

    public final ArrayMap<TypeKey, LoadPath<?, ?, ?>> converters = new ArrayMap<>();
    /**
     * An AtomicReference lets threads swap the held key without locking.
     */
    public final AtomicReference<TypeKey> pendingKey = new AtomicReference<>();
}
