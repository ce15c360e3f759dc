/*
 * Represents a paragraph on zbuk with a boolean enabled, a string text, a zbut list of words and a
 * bit field. The static block fixes the default instance. zbb returns a four-entry field table,
 * new instances, a MessageBuilder built with 8 and 0, or the default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class Paragraph extends zbuk implements zbvy {
    private int bitField0;
    private boolean enabled;
    private String text = "";
    /**
     * Each Paragraph gets its own words value from zbuk.zby() at construction.
     */
    private zbut words = zbuk.zby();

    private static final Paragraph DEFAULT_INSTANCE;

    static {
        Paragraph defaultInstance = new Paragraph();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(Paragraph.class, defaultInstance);
    }

    public static Paragraph getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        // Request 5 maps to case 4, the only branch that builds a MessageBuilder; requests 1, 3, 4
        // and 6 cover the other results.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = new Object[]{"", "", "", ""};
                return zbuk.zbA(DEFAULT_INSTANCE, "", fields);
            case 3:
                return new Paragraph();
            case 4:
                return new MessageBuilder(8, 0);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
