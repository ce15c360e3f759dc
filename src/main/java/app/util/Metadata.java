/*
 * Holds an Object payload, a bit field and a zbut list of items on zbuk. Unlike its siblings, it
 * caches a byte flag that zbb both reads and writes. zbb's field table names zbaeb.class, and the
 * default instance comes from the static block.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbaeb;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class Metadata extends zbuk implements zbvy {
    private Object payload;
    private int bitField0 = 0;
    /**
     * Starts at 2, which differs from the 0 and 1 that the default branch of zbb can store.
     */
    private byte memoizedIsInitialized = 2;
    private zbut items = zbuk.zby();

    private static final Metadata DEFAULT_INSTANCE;

    static {
        Metadata def = new Metadata();
        DEFAULT_INSTANCE = def;
        zbuk.zbD(Metadata.class, def);
    }

    public static Metadata getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int option, Object a, Object b) {
        switch (option - 1) {
            case 0:
                // Request 1 returns the cached flag instead of a fixed 1, so the answer depends on
                // earlier calls.
                return Byte.valueOf(memoizedIsInitialized);

            case 2:
                Object[] schema = new Object[]{
                        "",
                        "",
                        "",
                        zbaeb.class
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", schema);

            case 3:
                return new Metadata();

            case 4:
                return new TypedBuilder(getDefaultInstance());

            case 5:
                return DEFAULT_INSTANCE;

            default:
                // Every request outside 1 and 3 to 6 updates the flag: a null a stores 0, and any
                // other a stores 1. For example, zbb(2, null, x) stores 0, and a later zbb(1, ...)
                // then returns 0.
                memoizedIsInitialized = (a == null) ? (byte) 0 : (byte) 1;
                return null;
        }
    }
}
