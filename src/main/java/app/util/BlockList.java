/*
 * Wraps a single zbut list of Block entries on zbuk, with one default instance created at class
 * load. By request number, zbb returns a byte 1, a field table referring to Block.class, a new
 * BlockList, a TypedBuilder built with 4, or the default instance.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class BlockList extends zbuk implements zbvy {
    /**
     * Each new BlockList takes its own value from zbuk.zby() when it is constructed.
     */
    private zbut blocks = zbuk.zby();

    private static final BlockList DEFAULT_INSTANCE;

    static {
        BlockList defaultInstance = new BlockList();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(BlockList.class, defaultInstance);
    }

    public static BlockList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = new Object[]{"", Block.class};
                return zbuk.zbA(DEFAULT_INSTANCE, "", fields);
            case 3:
                return new BlockList();
            case 4:
                return new TypedBuilder(4);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
