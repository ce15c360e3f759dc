/*
 * Defines a message with a bit field, an int kind, an untyped value and a description string. Its
 * schema array references ItemListOwnerProto.class, and EntryListProto's schema references this
 * class, which places it between those two in the message chain. A default instance is registered
 * through zbuk.zbD at class load.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ValueHolderProto extends zbuk implements zbvy {
    private static final ValueHolderProto DEFAULT_INSTANCE;
    private int bitField0;
    private int kind;
    private Object value;
    private String description;

    static {
        ValueHolderProto valueHolderProto = new ValueHolderProto();
        DEFAULT_INSTANCE = valueHolderProto;
        zbuk.zbD(ValueHolderProto.class, valueHolderProto);
    }

    public ValueHolderProto() {
        // kind starts at 0 and value stays null, so a fresh instance carries only an empty
        // description.
        this.kind = 0;
        this.description = "";
    }

    public static ValueHolderProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Code 5 returns ProtoBuilder(18, null), and 18 is the selector that maps to ValueHolderProto
     * in the int-and-Object constructor. The other codes behave as in the sibling messages.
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
                        "",
                        ItemListOwnerProto.class,
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", arrobject);
            }
            case 3: {
                return new ValueHolderProto();
            }
            case 4: {
                return new ProtoBuilder(18, (Object) null);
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
