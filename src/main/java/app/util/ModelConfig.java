/*
 * Holds a boolean enabled and an int mode on zbuk, with mode set to 1 in every new instance.
 * Builders come from newBuilder, which goes through zbq on the default instance, or from zbb
 * request 5. resetMode lets ModelConfigBuilder write mode back to 1 and mark it in the bit field.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ModelConfig extends zbuk implements zbvy {
    private int bitField0;
    private boolean enabled;
    private int mode = 1;

    private static final ModelConfig DEFAULT_INSTANCE;

    static {
        ModelConfig config = new ModelConfig();
        DEFAULT_INSTANCE = config;
        zbuk.zbD(ModelConfig.class, config);
    }

    public static ModelConfigBuilder newBuilder() {
        // The cast succeeds only if zbq returns a ModelConfigBuilder; case 4 of zbb is the one
        // place here that creates one.
        return (ModelConfigBuilder) DEFAULT_INSTANCE.zbq();
    }

    public static ModelConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void resetMode(ModelConfig instance) {
        // Sets bit 0 of bitField0 and leaves the other bits alone; 0b10 becomes 0b11.
        instance.mode = 1;
        instance.bitField0 |= 1;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // BinaryFlagChecker.INSTANCE sits in the field table, so 0 and 1 are the values it
                // accepts.
                Object[] schema = new Object[]{"", "", BinaryFlagChecker.INSTANCE, ""};
                return zbuk.zbA(DEFAULT_INSTANCE, "", schema);
            case 3:
                return new ModelConfig();
            case 4:
                return new ModelConfigBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
