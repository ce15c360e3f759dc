/*
 * Holds an enabled flag and a mode that starts at 1, with bitField0 recording which fields are
 * marked set. The static block creates the single default instance and registers it through
 * zbuk.zbD. newBuilder casts the result of DEFAULT_INSTANCE.zbq() to DetectorOptionsBuilder. zbb
 * answers numbered requests with a new instance, a builder, the default instance or a field table
 * that names LevelValidator.INSTANCE.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class DetectorOptions extends zbuk implements zbvy {
    private static final DetectorOptions DEFAULT_INSTANCE;
    private int bitField0;
    private boolean enabled;
    private int mode = 1;

    static {
        DetectorOptions detectorOptions = new DetectorOptions();
        DEFAULT_INSTANCE = detectorOptions;
        zbuk.zbD(DetectorOptions.class, detectorOptions);
    }

    public static DetectorOptionsBuilder newBuilder() {
        return (DetectorOptionsBuilder) DEFAULT_INSTANCE.zbq();
    }

    public static DetectorOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Sets mode back to 1 and ORs bit 0 into bitField0, so a bitField0 of 2 becomes 3.
     * DetectorOptionsBuilder.clear calls it.
     */
    public static void resetMode(DetectorOptions detectorOptions) {
        detectorOptions.mode = 1;
        detectorOptions.bitField0 |= 1;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        // i is shifted down by one. So i == 1 returns byte 1, i == 3 the zbA table, i == 4 a new
        // instance, i == 5 a builder and i == 6 the default instance. i == 2 or any other value
        // returns null.
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        return new DetectorOptionsBuilder(0);
                    }
                    if (op != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new DetectorOptions();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", "", LevelValidator.INSTANCE, ""});
        }
        return (byte) 1;
    }
}
