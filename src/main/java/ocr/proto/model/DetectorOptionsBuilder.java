/*
 * Builds a DetectorOptions starting from its default instance. The int constructor argument is
 * ignored, so both constructors do the same thing.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbue;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class DetectorOptionsBuilder extends zbue implements zbvy {
    public DetectorOptionsBuilder() {
        super(DetectorOptions.getDefaultInstance());
    }

    public DetectorOptionsBuilder(int i) {
        super(DetectorOptions.getDefaultInstance());
    }

    /**
     * Calls zbn() before touching the zba message, then sets that message's mode to 1 and its bit
     * 0 through DetectorOptions.resetMode. The enabled field is left as it is.
     */
    public final void clear() {
        zbn();
        DetectorOptions.resetMode((DetectorOptions) zba);
    }
}
