/*
 * Stores left, top and right as longs, plus a float confidence and a bit field, on zbuk. A default
 * instance is made when the class loads. zbb maps request numbers to a byte 1, a five-entry field
 * table, a new BoundingBox, a TypedBuilder built with 6, or the default; Block's field table names
 * this class.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class BoundingBox extends zbuk implements zbvy {
    private int bitField0;
    private long left;
    private long top;
    private long right;
    private float confidence;

    private static final BoundingBox DEFAULT_INSTANCE;

    static {
        BoundingBox defaultInstance = new BoundingBox();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(BoundingBox.class, defaultInstance);
    }

    public static BoundingBox getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int request, Object A, Object B) {
        // Request 1 reaches case 0 and returns a boxed byte 1. Request 2, request 0 and anything
        // above 6 return null.
        switch (request - 1) {

            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] meta = new Object[]{
                        "",
                        "",
                        "",
                        "",
                        ""
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", meta);

            case 3:
                return new BoundingBox();

            case 4:
                return new TypedBuilder(6);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
