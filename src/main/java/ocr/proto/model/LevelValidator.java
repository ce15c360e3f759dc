/*
 * Accepts only the integers 0 and 1, so 2 or -1 return false. DetectorOptions and ResultOptions
 * pass its shared INSTANCE in their zbA field tables.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuo;

public final class LevelValidator implements zbuo {
    public static final LevelValidator INSTANCE = new LevelValidator();

    public LevelValidator() {
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuo
    public final boolean zba(int i) {
        return i == 0 || i == 1;
    }
}
