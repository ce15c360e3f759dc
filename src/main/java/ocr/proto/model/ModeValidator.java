/*
 * Accepts only 0, 1 and 2, one value more than LevelValidator. TextDetectorOptions passes its
 * INSTANCE in its zbA field table.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuo;

public final class ModeValidator implements zbuo {
    public static final ModeValidator INSTANCE = new ModeValidator();

    public ModeValidator() {
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuo
    public final boolean zba(int i) {
        return i == 0 || i == 1 || i == 2;
    }
}
