/*
 * Defines a larger message with floats, booleans, nested zbhg, zbiy and zbbq fields, an int kind
 * with an untyped payload, and a mode. Unlike its siblings, it remembers the result of its
 * initialization check in a byte instead of always reporting 1. zbb reads that byte for code 1 and
 * writes it in its default branch. A default instance is registered through zbuk.zbD at class
 * load, and its schema array references zbagf.class and zbcz.class.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbagf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbbq;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbcz;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbhg;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbiy;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;
import fc.ErrorLogger;

public final class RecognitionOptionsProto extends zbuk implements zbvy {
    private static final RecognitionOptionsProto DEFAULT_INSTANCE;
    private int bitField0;
    private boolean hasFlag;
    private float ratio;
    private zbhg extras;
    private float scale;
    private boolean isSquare;
    private boolean isRotated;
    private boolean isFlipped;
    private boolean enabled;
    private zbiy config;
    private zbbq meta;
    private int kind;
    private Object payload;
    private int mode;
    /**
     * This byte starts at 2, the value set in the constructor, and is changed only by zbb's
     * default branch to 0 or 1.
     */
    private byte memoizedIsInitialized;
    /**
     * The constructor sets this to -1; nothing in this class reads or changes it.
     */
    private int memoizedHashCode;

    static {
        RecognitionOptionsProto recognitionOptionsProto = new RecognitionOptionsProto();
        DEFAULT_INSTANCE = recognitionOptionsProto;
        zbuk.zbD(RecognitionOptionsProto.class, recognitionOptionsProto);
    }

    public RecognitionOptionsProto() {
        // kind starts at 0 and payload stays null on a fresh instance.
        this.kind = 0;
        this.memoizedIsInitialized = (byte) 2;
        this.memoizedHashCode = -1;
    }

    public static RecognitionOptionsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Code 5 returns a builder through the ErrorLogger overload, which targets this message. Any
     * code outside 1, 3, 4, 5 and 6, code 2 included, falls into the default branch.
     */
    @Override
    public final Object zbb(int i, Object a, Object b) {
        // Protobuf-lite runtime dispatch on the requested operation.
        switch (i - 1) {
            case 0: {
                return this.memoizedIsInitialized;
            }
            case 2: {
                Object[] arrobject = new Object[]{
                        "",
                        "",
                        "",
                        zbagf.class,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        zbcz.class,
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", arrobject);
            }
            case 3: {
                return new RecognitionOptionsProto();
            }
            case 4: {
                return new ProtoBuilder((ErrorLogger) null);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            default: {
                // The default branch stores 1 when a is non-null and 0 when it is null, then
                // returns null. For example, zbb(2, x, null) with a non-null x makes a later
                // zbb(1, …) return 1, while passing a null a makes it return 0.
                this.memoizedIsInitialized = (byte)(a == null ? 0 : 1);
                return null;
            }
        }
    }
}
