/*
 * Applies the same test as BinaryFlagChecker: zba is true for 0 and 1 only, so 5 or -1 fail.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuo;

public final class BinaryFlagVerifier implements zbuo {
    public static final BinaryFlagVerifier INSTANCE = new BinaryFlagVerifier();

    @Override
    public final boolean zba(int flag) {
        return (flag == 0 || flag == 1);
    }
}
