/*
 * Carries a recognition result on zbuk: an int count, a string text, a zbut list of blocks and a
 * bit field. parseFromBytes turns bytes into an instance through zbuk.zbu, using the default
 * instance and a zbtu registry. Read access comes through getCount, getText and getBlocks, and
 * zbb's field table names TextBlock.class.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbtu;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

import java.util.List;

public final class TextResult extends zbuk implements zbvy {
    private int bitField0;
    private int count;
    private String text = "";
    /**
     * Assigning zbut to getBlocks's List return type compiles, so zbut is a List type.
     */
    private zbut blocks = zbuk.zby();

    private static final TextResult DEFAULT_INSTANCE;

    static {
        TextResult defaultInstance = new TextResult();
        DEFAULT_INSTANCE = defaultInstance;
        zbuk.zbD(TextResult.class, defaultInstance);
    }

    public static TextResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TextResult parseFromBytes(byte[] bytes, zbtu extensionRegistry) {
        // The result is cast to TextResult, so the cast fails unless zbuk.zbu returns an instance
        // of this class for the default given.
        return (TextResult) zbuk.zbu(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public final int getCount() {
        return count;
    }

    /**
     * A new TextResult returns the field's initial value until it is parsed or built.
     */
    public final String getText() {
        return text;
    }

    @Override
    public final Object zbb(int operation, Object param1, Object param2) {
        // Request 5 lands on case 4 and returns a MessageBuilder seeded with getDefaultInstance().
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] fields = new Object[]{
                        "",
                        "",
                        "",
                        "",
                        TextBlock.class
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", fields);
            case 3:
                return new TextResult();
            case 4:
                return new MessageBuilder(getDefaultInstance());
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final List getBlocks() {
        // Returns the field itself, so callers see the same object the message holds.
        return blocks;
    }
}
