/*
 * Wraps a single SessionConfig message, session, plus bitField0. With no initializer, session is
 * null in the default instance. zbb follows the same dispatch as the other messages here,
 * returning a MessageBuilder built with a null ProtoHintP for request 5 and a two-entry zbA table
 * for request 3.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class SessionOptions extends zbuk implements zbvy {
    private static final SessionOptions DEFAULT_INSTANCE;
    private int bitField0;
    private SessionConfig session;

    static {
        SessionOptions sessionOptions = new SessionOptions();
        DEFAULT_INSTANCE = sessionOptions;
        zbuk.zbD(SessionOptions.class, sessionOptions);
    }

    public static SessionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        return new MessageBuilder((ProtoHintP) null);
                    }
                    if (op != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new SessionOptions();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", ""});
        }
        return (byte) 1;
    }
}
