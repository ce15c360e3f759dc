/*
 * Pairs an int code with a string label and a bit field, on zbuk, and keeps one default instance
 * made at class load. zbb returns a three-entry field table, new instances, a TypedBuilder seeded
 * with the default, or the default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class CodedLabel extends zbuk implements zbvy {
    private int bitField0;
    private int code;
    private String label = "";

    private static final CodedLabel DEFAULT_INSTANCE;

    static {
        CodedLabel defaultInstance = new CodedLabel();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(CodedLabel.class, defaultInstance);
    }

    public static CodedLabel getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        // Only requests 1 and 3 to 6 produce a value; request 4, for example, maps to case 3 and
        // gives a new CodedLabel.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = new Object[]{"", "", ""};
                return zbuk.zbA(DEFAULT_INSTANCE, "", fields);
            case 3:
                return new CodedLabel();
            case 4:
                return new TypedBuilder(getDefaultInstance());
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
