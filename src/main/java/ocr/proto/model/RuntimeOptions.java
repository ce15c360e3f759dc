/*
 * Keeps a zbiy extras field and a source value whose kind is recorded in sourceCase, in the manner
 * of a protobuf oneof. The zbA table lists zbbq.class and zbaja.class after its strings. Like its
 * siblings, the class registers one default instance in its static block. zbb answers request 5
 * with a MessageBuilder and request 6 with that instance.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbaja;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbbq;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbiy;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class RuntimeOptions extends zbuk implements zbvy {
    private static final RuntimeOptions DEFAULT_INSTANCE;

    private zbiy extras;

    // Tells which message type the source field currently holds.
    private int sourceCase = 0;

    /**
     * Declared as Object because it holds whichever value sourceCase names. Check sourceCase
     * before casting it.
     */
    private Object source;

    private int bitField0;

    static {
        RuntimeOptions runtimeOptions = new RuntimeOptions();
        DEFAULT_INSTANCE = runtimeOptions;
        zbuk.zbD(RuntimeOptions.class, runtimeOptions);
    }

    public static RuntimeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        // The null cast to ProtoHintQ picks the MessageBuilder constructor for
                        // this message.
                        return new MessageBuilder((ProtoHintQ) null);
                    }
                    if (op != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new RuntimeOptions();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", zbbq.class, zbaja.class});
        }
        return (byte) 1;
    }
}
