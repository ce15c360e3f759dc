/*
 * Accepts only the integers 0 through 3 through one shared instance; ScriptCodeProto places it in
 * its schema array.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuo;

public final class LevelRangeVerifier implements zbuo {
    public static final LevelRangeVerifier INSTANCE = new LevelRangeVerifier();

    @Override
    public final boolean zba(int i) {
        return i == 0 || i == 1 || i == 2 || i == 3;
    }
}
