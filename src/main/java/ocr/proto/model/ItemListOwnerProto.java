/*
 * Defines a message holding one list field, items, which starts from zbuk.zby(). Its schema array
 * references TimingProto.class, and ValueHolderProto's schema in turn references this class,
 * placing it in the middle of the EntryList, ValueHolder, ItemListOwner and Timing chain. A
 * default instance is registered through zbuk.zbD at class load.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ItemListOwnerProto extends zbuk implements zbvy {
    private static final ItemListOwnerProto DEFAULT_INSTANCE;
    private zbut items;

    static {
        ItemListOwnerProto itemListOwnerProto = new ItemListOwnerProto();
        DEFAULT_INSTANCE = itemListOwnerProto;
        zbuk.zbD(ItemListOwnerProto.class, itemListOwnerProto);
    }

    public ItemListOwnerProto() {
        this.items = zbuk.zby();
    }

    public static ItemListOwnerProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Code 5 calls ProtoBuilder(20, null). The int-and-Object constructor maps 20 to
     * ItemListOwnerProto, so this exact number is what makes the builder target this message
     * instead of EntryListProto.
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
                        TimingProto.class,
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", arrobject);
            }
            case 3: {
                return new ItemListOwnerProto();
            }
            case 4: {
                return new ProtoBuilder(20, (Object) null);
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
