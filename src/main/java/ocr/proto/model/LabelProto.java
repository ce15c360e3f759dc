/*
 * Defines a message with a bit field, a name string and an int priority that starts at zero.
 * ContainerProto's schema references this class. Its default instance is registered through
 * zbuk.zbD when the class loads.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class LabelProto extends zbuk implements zbvy {
    private static final LabelProto DEFAULT_INSTANCE;
    private int bitField0;
    private String name;
    private int priority;

    static {
        LabelProto labelProto = new LabelProto();
        DEFAULT_INSTANCE = labelProto;
        zbuk.zbD(LabelProto.class, labelProto);
    }

    public LabelProto() {
        this.name = "";
    }

    public static LabelProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Operation codes follow the same shifted mapping as the sibling messages. The (Object) null
     * cast selects the single-Object ProtoBuilder overload, which targets LabelProto. Casting to
     * another type, or passing an int, would select a different overload and therefore a different
     * message.
     */
    @Override
    public final Object zbb(int i, Object a, Object b) {
        // Protobuf-lite runtime dispatch on the requested operation.
        switch (i - 1) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                Object[] arrobject = new Object[]{
                        "",
                        "",
                        "",
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", arrobject);
            }
            case 3: {
                return new LabelProto();
            }
            case 4: {
                return new ProtoBuilder((Object) null);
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
