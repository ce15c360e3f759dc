/*
 * Models an entity on zbuk with an int kind, an Object value, a zbiy options reference and a bit
 * field. The static block stores the default instance. zbb returns a field table naming zbbq.class
 * and zbaja.class, a new TextEntity, a MessageBuilder from the default, or the default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbaja;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbbq;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbiy;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class TextEntity extends zbuk implements zbvy {
    private int bitField0;
    /**
     * Starts at 0 in every new instance.
     */
    private int kind = 0;
    /**
     * Typed Object, so the runtime type depends on whatever is stored.
     */
    private Object value;
    /**
     * options is null until set.
     */
    private zbiy options;

    private static final TextEntity DEFAULT_INSTANCE;

    static {
        TextEntity instance = new TextEntity();
        DEFAULT_INSTANCE = instance;
        zbuk.zbD(TextEntity.class, instance);
    }

    public static TextEntity getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int mode, Object p1, Object p2) {
        // p1 and p2 are ignored. Mode 4 maps to case 3 and gives a new TextEntity, while mode 2
        // falls to default and yields null.
        switch (mode - 1) {
            case 0: {
                return Byte.valueOf((byte) 1);
            }

            case 2: {
                Object[] schemaInfo = new Object[]{
                        "",
                        "",
                        "",
                        "",
                        zbbq.class,
                        zbaja.class
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", schemaInfo);
            }

            case 3: {
                return new TextEntity();
            }

            case 4: {
                return new MessageBuilder(getDefaultInstance());
            }

            case 5: {
                return DEFAULT_INSTANCE;
            }

            default: {
                return null;
            }
        }
    }
}
