/*
 * Tests an int through the zbuo interface and accepts it only when it is 0 or 1, using one shared
 * singleton.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuo;

public final class BinaryFlagChecker implements zbuo {
    public static final BinaryFlagChecker INSTANCE = new BinaryFlagChecker();

    @Override
    public final boolean zba(int flagValue) {
        // For example, 1 gives true, while 2 or -1 gives false.
        return flagValue == 0 || flagValue == 1;
    }
}
