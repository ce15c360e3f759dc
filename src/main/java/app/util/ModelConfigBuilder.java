/*
 * Builds ModelConfig values on zbue, starting from ModelConfig's default when no instance is
 * given.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbue;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ModelConfigBuilder extends zbue implements zbvy {
    public ModelConfigBuilder() {
        super(ModelConfig.getDefaultInstance());
    }

    public final void clearMode() {
        // zbn runs before the write. The cast throws ClassCastException if zba holds anything
        // other than a ModelConfig.
        zbn();
        ModelConfig.resetMode((ModelConfig) zba);
    }

    public ModelConfigBuilder(zbuk defaultInstance) {
        super(defaultInstance);
    }
}
