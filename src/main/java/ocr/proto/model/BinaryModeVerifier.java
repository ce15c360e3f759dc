/*
 * Accepts only 0 and 1 through one shared instance, which TextLineProto places in its schema
 * array.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuo;

public final class BinaryModeVerifier implements zbuo {
    public static final BinaryModeVerifier INSTANCE = new BinaryModeVerifier();

    @Override
    public final boolean zba(int i) {
        return i == 0 || i == 1;
    }
}
