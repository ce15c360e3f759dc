/*
 * Defines a message with a bit field, a HintModeProto mode, a zbajk options field, an isRequired
 * flag and a code string. A default instance is registered with zbuk.zbD at class load. Unlike
 * most messages here, its builder comes from MessageBuilder rather than ProtoBuilder.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbajk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class LanguageHintProto extends zbuk implements zbvy {
    private static final LanguageHintProto DEFAULT_INSTANCE;
    private int bitField0;
    private HintModeProto mode;
    private zbajk options;
    private boolean isRequired;
    private String code;

    static {
        LanguageHintProto languageHintProto = new LanguageHintProto();
        DEFAULT_INSTANCE = languageHintProto;
        zbuk.zbD(LanguageHintProto.class, languageHintProto);
    }

    /**
     * Only the code string gets an explicit value (empty). On a new instance, mode and options
     * stay null and isRequired stays false.
     */
    public LanguageHintProto() {
        this.code = "";
    }

    public static LanguageHintProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Codes 1, 3, 4, 5 and 6 return the byte 1, the schema, a new instance, a builder and the
     * default. The null passed to MessageBuilder is cast to LanguageHintKey, so the argument's
     * static type decides which constructor is called.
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
                        "",
                        "",
                        "",
                        "",
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", objArr);
            }
            case 3: {
                return new LanguageHintProto();
            }
            case 4: {
                return new MessageBuilder((LanguageHintKey) null);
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
