/*
 * Wraps a zbut list of Paragraph entries on zbuk, with one default instance created at class load.
 * zbb returns a field table that names Paragraph.class, a new ParagraphList, a MessageBuilder
 * built with 7 and 0, or the default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ParagraphList extends zbuk implements zbvy {
    /**
     * Each new ParagraphList gets its own value from zbuk.zby().
     */
    private zbut paragraphs = zbuk.zby();

    private static final ParagraphList DEFAULT_INSTANCE;

    static {
        ParagraphList defaultInstance = new ParagraphList();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(ParagraphList.class, defaultInstance);
    }

    public static ParagraphList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        // Request 3 becomes case 2 and hands zbuk.zbA the default plus the table that links to
        // Paragraph.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = new Object[]{"", Paragraph.class};
                return zbuk.zbA(DEFAULT_INSTANCE, "", fields);
            case 3:
                return new ParagraphList();
            case 4:
                return new MessageBuilder(7, 0);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
