/*
 * Bundles three nested values on zbuk, a zbef transform, a zbel shape and a zbei style, with a bit
 * field. A default instance is built when the class loads. zbb returns a four-entry field table,
 * new instances, a TypedBuilder from the default, or the default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbef;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbei;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbel;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ImageDescriptor extends zbuk implements zbvy {
    private int bitField0;
    /**
     * None of the three references has an initializer, so each is null in a new instance until
     * set.
     */
    private zbef transform;
    private zbel shape;
    private zbei style;

    private static final ImageDescriptor DEFAULT_INSTANCE;

    static {
        ImageDescriptor instance = new ImageDescriptor();
        DEFAULT_INSTANCE = instance;
        zbuk.zbD(ImageDescriptor.class, instance);
    }

    public static ImageDescriptor getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int mode, Object p1, Object p2) {

        // p1 and p2 go unused; only the shifted mode selects the answer. Mode 6, for example,
        // becomes case 5 and returns DEFAULT_INSTANCE.
        switch (mode - 1) {

            case 0:
                return (byte) 1;

            case 2:
                Object[] layout = new Object[]{
                        "",
                        "",
                        "",
                        ""
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", layout);

            case 3:
                return new ImageDescriptor();

            case 4:
                return new TypedBuilder(getDefaultInstance());

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
