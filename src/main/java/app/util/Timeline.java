/*
 * Keeps a long durationMs and a zbut list of events with a bit field, on zbuk. A default instance
 * is built when the class loads. zbb maps request numbers to a byte 1, a three-entry field table,
 * a new Timeline, a TypedBuilder seeded with the default, or the default.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class Timeline extends zbuk implements zbvy {
    private int bitField0;
    private long durationMs;
    /**
     * Each Timeline gets its own events value from zbuk.zby() at construction.
     */
    private zbut events = zbuk.zby();

    private static final Timeline DEFAULT_INSTANCE;

    static {
        Timeline defaultInstance = new Timeline();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(Timeline.class, defaultInstance);
    }

    public static Timeline getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        // Request 6 becomes case 5 and returns DEFAULT_INSTANCE, while request 2 becomes case 1
        // and falls to default.
        switch (operation - 1) {
            case 0:
                return (byte) 1;

            case 2:
                Object[] schema = new Object[]{
                        "",
                        "",
                        ""
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", schema);

            case 3:
                return new Timeline();

            case 4:
                return new TypedBuilder(getDefaultInstance());

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
