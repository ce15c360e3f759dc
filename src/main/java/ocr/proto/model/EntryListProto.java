/*
 * Defines a message holding a single list field, entries, that starts from zbuk.zby(). The schema
 * array references ValueHolderProto.class, linking this message to a chain in which
 * ValueHolderProto references ItemListOwnerProto, which in turn references TimingProto. The
 * default instance is created and registered through zbuk.zbD when the class loads.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class EntryListProto extends zbuk implements zbvy {
    private static final EntryListProto DEFAULT_INSTANCE;
    private zbut entries;

    static {
        EntryListProto entryListProto = new EntryListProto();
        DEFAULT_INSTANCE = entryListProto;
        zbuk.zbD(EntryListProto.class, entryListProto);
    }

    public EntryListProto() {
        this.entries = zbuk.zby();
    }

    public static EntryListProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Code 5 builds ProtoBuilder(17, null). Since 17 is none of 18, 19 or 20, that constructor
     * falls through to its last branch, EntryListProto's default. Changing the number to one of
     * those three would produce a builder for a different message.
     */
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
                        ValueHolderProto.class,
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", objArr);
            }
            case 3: {
                return new EntryListProto();
            }
            case 4: {
                return new ProtoBuilder(17, (Object) null);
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
