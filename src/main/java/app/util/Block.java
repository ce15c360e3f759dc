/*
 * Holds a record on top of zbuk with a bit field, a long duration, a string label and two zbut
 * lists. When the class loads, the static block builds the shared default instance. zbb then
 * answers numbered requests with one of four things: that instance, a fresh Block, a TypedBuilder,
 * or a field table that names BoundingBox as a nested type.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class Block extends zbuk implements zbvy {
    private int bitField0;
    private long duration;
    private String label = "";
    private zbut elements = zbuk.zby();
    private zbut symbols = zbuk.zby();

    private static final Block DEFAULT_INSTANCE;

    static {
        // DEFAULT_INSTANCE is assigned before zbuk.zbD runs, so anything reached during that call
        // already sees the instance.
        Block defaultInstance = new Block();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(Block.class, defaultInstance);
    }

    public static Block getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        // The request is shifted down by one. Request 4 lands on case 3 and returns a new Block,
        // while requests 2, 7 or 0 fall to default and yield null.
        switch (operation - 1) {
            case 0:
                return (byte) 1;

            case 2:
                Object[] fields = new Object[]{
                        "",
                        "",
                        "",
                        "",
                        BoundingBox.class,
                        ""
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", fields);

            case 3:
                return new Block();

            case 4:
                return new TypedBuilder(5);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
