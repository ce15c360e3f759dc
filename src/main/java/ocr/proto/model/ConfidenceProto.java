/*
 * Defines a message that holds a bit field, a long timestamp in microseconds and a float
 * threshold. A static block creates one instance when the class loads, stores it as the shared
 * default and registers it through zbuk.zbD. zbb then hands out that default, fresh instances, a
 * builder or the schema array, depending on the operation code it receives.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ConfidenceProto extends zbuk implements zbvy {
    private static final ConfidenceProto DEFAULT_INSTANCE;
    private int bitField0;
    private long timestampMicros;
    private float threshold;

    static {
        ConfidenceProto confidenceProto = new ConfidenceProto();
        DEFAULT_INSTANCE = confidenceProto;
        zbuk.zbD(ConfidenceProto.class, confidenceProto);
    }

    public ConfidenceProto() {
        // The threshold starts at 0.5 instead of the Java zero default. Because the shared default
        // is built through this constructor, it starts at 0.5 as well.
        this.threshold = 0.5f;
    }

    public static ConfidenceProto getDefaultInstance() {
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
                Object[] arrobject = new Object[]{
                        "",
                        "",
                        "",
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", arrobject);
            }
            case 3: {
                return new ConfidenceProto();
            }
            case 4: {
                return new ProtoBuilder(0);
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
