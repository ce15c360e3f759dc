/*
 * Defines a message with a bit field, an int kind, a script string and an int count. Its schema
 * array includes LevelRangeVerifier.INSTANCE, which accepts only 0 through 3. A default instance
 * is registered with zbuk.zbD at class load, and zbb serves runtime requests.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ScriptCodeProto extends zbuk implements zbvy {
    private static final ScriptCodeProto DEFAULT_INSTANCE;
    private int bitField0;
    private int kind;
    private String script;
    private int count;

    static {
        ScriptCodeProto scriptCodeProto = new ScriptCodeProto();
        DEFAULT_INSTANCE = scriptCodeProto;
        zbuk.zbD(ScriptCodeProto.class, scriptCodeProto);
    }

    public ScriptCodeProto() {
        // kind starts at 2 rather than 0. That value lies within the 0 to 3 range accepted by the
        // verifier in the schema.
        this.kind = 2;
        this.script = "";
    }

    public static ScriptCodeProto getDefaultInstance() {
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
                        LevelRangeVerifier.INSTANCE,
                        "",
                        "",
                };
                return zbuk.zbA(DEFAULT_INSTANCE, "", objArr);
            }
            case 3: {
                return new ScriptCodeProto();
            }
            case 4: {
                return new ProtoBuilder((ScriptCodeKey) null);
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
