/*
 * Defines a message with a bit field, a zbajk details field, an int count, a tag string and an int
 * scriptCode. It follows the same pattern as its siblings: a default instance is registered
 * through zbuk.zbD at class load, and zbb answers runtime operation codes. Its builder comes from
 * MessageBuilder instead of ProtoBuilder.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbajk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ScriptProto extends zbuk implements zbvy {
    private static final ScriptProto DEFAULT_INSTANCE;
    private int bitField0;
    private zbajk details;
    private int count;
    private String tag;
    private int scriptCode;

    static {
        ScriptProto scriptProto = new ScriptProto();
        DEFAULT_INSTANCE = scriptProto;
        zbuk.zbD(ScriptProto.class, scriptProto);
    }

    public ScriptProto() {
        this.tag = "";
        // scriptCode starts at 93 instead of zero, so both fresh instances and the shared default
        // carry 93 until it is changed. details stays null.
        this.scriptCode = 93;
    }

    public static ScriptProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Codes 1, 3, 4, 5 and 6 return the byte 1, the schema, a new instance, a builder and the
     * default. The null cast to ScriptKey selects which MessageBuilder constructor runs.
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
                return new ScriptProto();
            }
            case 4: {
                return new MessageBuilder((ScriptKey) null);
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
