/*
 * Defines a message with a bit field, a title string and an isEnabled flag. A default instance is
 * registered with zbuk.zbD at class load, and zbb serves operation requests. A new instance starts
 * with an empty title and isEnabled false.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class FlagProto extends zbuk implements zbvy {
    private static final FlagProto DEFAULT_INSTANCE;
    private int bitField0;
    private String title;
    private boolean isEnabled;

    static {
        FlagProto flagProto = new FlagProto();
        DEFAULT_INSTANCE = flagProto;
        zbuk.zbD(FlagProto.class, flagProto);
    }

    public FlagProto() {
        this.title = "";
    }

    public static FlagProto getDefaultInstance() {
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
                return new FlagProto();
            }
            case 4: {
                return new ProtoBuilder((FlagKey) null);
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
