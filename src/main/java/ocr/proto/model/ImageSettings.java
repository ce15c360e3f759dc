/*
 * Carries a zbagf buffer, a zbbk size and two zbiy values named rotation and format, with
 * bitField0 for set-field bits. Unlike the other messages here, zbb answers request 1 with
 * memoizedIsInitialized rather than a constant 1. It also stores a new value in that field when an
 * unlisted request arrives.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbagf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbbk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbiy;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ImageSettings extends zbuk implements zbvy {
    private static final ImageSettings DEFAULT_INSTANCE;
    private int bitField0;
    private zbagf buffer;
    private zbbk size;
    private zbiy rotation;
    private zbiy format;
    /**
     * Starts at 2, which differs from the 0 or 1 that zbb writes, so the initial state can be told
     * apart from any written result.
     */
    private byte memoizedIsInitialized = 2;

    static {
        ImageSettings imageSettings = new ImageSettings();
        DEFAULT_INSTANCE = imageSettings;
        zbuk.zbD(ImageSettings.class, imageSettings);
    }

    public static ImageSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        // The null cast to AttendanceFragment2 picks which ProtoBuilder
                        // constructor overload builds this message.
                        return new ProtoBuilder((AttendanceFragment2) null);
                    }
                    if (op != 5) {
                        // Reached for i == 2 or any i above 6. A null arg0 stores 0, any other
                        // arg0 stores 1, and null is returned. For example, zbb(2, null, null)
                        // makes the next zbb(1, ...) return 0.
                        this.memoizedIsInitialized = arg0 == null ? (byte) 0 : 1;
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ImageSettings();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
        }
        return Byte.valueOf(this.memoizedIsInitialized);
    }
}
