/*
 * Defines a message with a bit field, a zbajk metadata field, a line number, an isVertical flag, a
 * rotationDegrees int and a text string. Its schema array ends with BinaryModeVerifier.INSTANCE,
 * which accepts only 0 and 1. A default instance is registered with zbuk.zbD at class load, and
 * builders come from MessageBuilder.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbajk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class TextLineProto extends zbuk implements zbvy {
    private static final TextLineProto DEFAULT_INSTANCE;
    private int bitField0;
    private zbajk metadata;
    private int lineNumber;
    private boolean isVertical;
    private int rotationDegrees;
    private String text;

    static {
        TextLineProto textLineProto = new TextLineProto();
        DEFAULT_INSTANCE = textLineProto;
        zbuk.zbD(TextLineProto.class, textLineProto);
    }

    public TextLineProto() {
        // Only text is explicitly set (to empty). metadata starts null, and the numeric and
        // boolean fields start at their Java defaults.
        this.text = "";
    }

    public static TextLineProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object zbb(int i, Object a, Object b) {
        // Protobuf-lite runtime dispatch on the requested operation.
        switch (i - 1) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                Object[] objArr = new Object[]{
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        BinaryModeVerifier.INSTANCE,
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", objArr);
            }
            case 3: {
                return new TextLineProto();
            }
            case 4: {
                return new MessageBuilder((TextLineKey) null);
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
