/*
 * Carries detector tuning values whose defaults come from field initializers, so the default
 * instance registered in the static block already holds them. Those defaults are type -1,
 * confidenceThreshold 0.3, maxResults 5, minScore 0.5, detectorMode 1, iouThreshold 0.85, enabled
 * and useNms true, and minArea 0. zbb dispatches requests the same way as the other messages in
 * this package.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class TextDetectorOptions extends zbuk implements zbvy {
    private static final TextDetectorOptions DEFAULT_INSTANCE;
    private int bitField0;
    private float minArea;
    /**
     * Starts at -1, a value that neither ModeValidator nor LevelValidator accepts.
     */
    private int type = -1;
    private float confidenceThreshold = 0.3f;
    private int maxResults = 5;
    private float minScore = 0.5f;
    /**
     * The value 1 is among those ModeValidator accepts (0, 1 and 2). ModeValidator.INSTANCE is the
     * only validator in this class's zbA table.
     */
    private int detectorMode = 1;
    private boolean enabled = true;
    private float iouThreshold = 0.85f;
    private boolean useNms = true;

    static {
        TextDetectorOptions textDetectorOptions = new TextDetectorOptions();
        DEFAULT_INSTANCE = textDetectorOptions;
        zbuk.zbD(TextDetectorOptions.class, textDetectorOptions);
    }

    public static TextDetectorOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        // The null cast to TextDetectorOptionsKey selects the ProtoBuilder
                        // constructor overload for this message.
                        return new ProtoBuilder((TextDetectorOptionsKey) null);
                    }
                    if (op != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new TextDetectorOptions();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", ModeValidator.INSTANCE, "", "", "", ""});
        }
        return (byte) 1;
    }
}
