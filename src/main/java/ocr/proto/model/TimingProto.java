/*
 * Defines a message holding a bit field and two long millisecond values, a start and an end. It
 * sits at the end of the chain that begins with EntryListProto, being referenced from
 * ItemListOwnerProto's schema. Its default instance is registered through zbuk.zbD when the class
 * loads.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class TimingProto extends zbuk implements zbvy {
    private static final TimingProto DEFAULT_INSTANCE;
    private int bitField0;
    private long startTimeMillis;
    private long endTimeMillis;

    static {
        TimingProto timingProto = new TimingProto();
        DEFAULT_INSTANCE = timingProto;
        zbuk.zbD(TimingProto.class, timingProto);
    }

    public TimingProto() {
        // Both times are set to 0L, which matches the Java default, so an unset timing reads as
        // zero on both ends.
        this.startTimeMillis = 0L;
        this.endTimeMillis = 0L;
    }

    public static TimingProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Code 5 uses ProtoBuilder(19, null). The int-and-Object constructor maps 19 to TimingProto;
     * any value other than 18, 19 or 20 would produce an EntryListProto builder instead.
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
                return new TimingProto();
            }
            case 4: {
                return new ProtoBuilder(19, (Object) null);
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
