/*
 * Holds an int version and a ModelDescriptor reference, with a bit field, on zbuk. A default
 * instance is created when the class loads. zbb returns a field table that includes
 * BinaryFlagChecker.INSTANCE, new instances, a MessageBuilder seeded with the default, or the
 * default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ModelInfo extends zbuk implements zbvy {
    private int bitField0;
    private int version;
    /**
     * descriptor is null in each new instance until set.
     */
    private ModelDescriptor descriptor;

    private static final ModelInfo DEFAULT_INSTANCE;

    static {
        ModelInfo defaultInstance = new ModelInfo();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(ModelInfo.class, defaultInstance);
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        // With no public getDefaultInstance here, request 6 (case 5) is the path in this class
        // that hands out DEFAULT_INSTANCE.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = new Object[]{
                        "",
                        "",
                        BinaryFlagChecker.INSTANCE,
                        ""
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", fields);
            case 3:
                return new ModelInfo();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
