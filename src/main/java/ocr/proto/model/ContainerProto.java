/*
 * Defines a message with a bit field, a list field named children and a string label. It follows
 * the same pattern as the other messages here: a default instance is registered through zbuk.zbD
 * at class load, and zbb answers runtime requests by operation code. Its schema array references
 * LabelProto.class, which ties this message's layout to that message type.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ContainerProto extends zbuk<ContainerProto, ProtoBuilder> implements zbvy {
    private static final ContainerProto DEFAULT_INSTANCE;
    private int bitField0;
    private zbut children;
    private String label;

    static {
        ContainerProto containerProto = new ContainerProto();
        DEFAULT_INSTANCE = containerProto;
        zbuk.zbD(ContainerProto.class, containerProto);
    }

    public ContainerProto() {
        // The list comes from zbuk.zby() and the label is set to an empty string, so neither field
        // is null on a new instance.
        this.children = zbuk.zby();
        this.label = "";
    }

    public static ContainerProto getDefaultInstance() {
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
                        LabelProto.class,
                        "",
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", objArr);
            }
            case 3: {
                return new ContainerProto();
            }
            case 4: {
                return new ProtoBuilder();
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
