/*
 * Wraps a single StatusInfo reference and a bit field on zbuk. The default instance is made when
 * the class loads. zbb answers with a two-entry field table, new instances, a MessageBuilder from
 * the default, or the default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class StatusWrapper extends zbuk implements zbvy {
    private int bitField0;
    /**
     * Null in each new instance until set.
     */
    private StatusInfo status;

    private static final StatusWrapper DEFAULT_INSTANCE;

    static {
        StatusWrapper instance = new StatusWrapper();
        DEFAULT_INSTANCE = instance;
        zbuk.zbD(StatusWrapper.class, instance);
    }

    public static StatusWrapper getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int action, Object x, Object y) {
        // The action is shifted down by one. Action 1 gives byte 1, and actions 2, 0 or above 6
        // give null.
        switch (action - 1) {
            case 0:
                return (byte) 1;

            case 2:
                Object[] schema = new Object[]{
                        "",
                        ""
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", schema);

            case 3:
                return new StatusWrapper();

            case 4:
                return new MessageBuilder(getDefaultInstance());

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
