/*
 * Describes a layout on zbuk: a bit field, a zbbe bounds, a zbmm orientation, a string title, and
 * three zbut lists for regions, sections and tags. The static block builds the default instance.
 * zbb returns a byte 1, a seven-entry field table, a new DocumentLayout, a MessageBuilder seeded
 * with the default, or the default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbbe;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbmm;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class DocumentLayout extends zbuk implements zbvy {
    private int bitField0;
    /**
     * bounds and orientation have no initializer, so they stay null in every new instance until
     * something sets them.
     */
    private zbbe bounds;
    private zbmm orientation;
    private String title = "";
    /**
     * Each of the three lists gets its own zbuk.zby() value per instance.
     */
    private zbut regions = zbuk.zby();
    private zbut sections = zbuk.zby();
    private zbut tags = zbuk.zby();

    private static final DocumentLayout DEFAULT_INSTANCE;

    static {
        DocumentLayout defaultInstance = new DocumentLayout();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(DocumentLayout.class, defaultInstance);
    }

    public static DocumentLayout getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        // Request 5 lands on case 4 and builds a MessageBuilder, not a TypedBuilder as several
        // sibling classes do.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = new Object[]{
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", fields);
            case 3:
                return new DocumentLayout();
            case 4:
                return new MessageBuilder(getDefaultInstance());
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
