/*
 * Holds an int threshold and a ResultConfig, with bitField0 marking set fields, behind one
 * registered default instance. Its zbA table names LevelValidator.INSTANCE, the same validator
 * DetectorOptions uses, so both rely on the 0-or-1 check. zbb returns a MessageBuilder for request
 * 5.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ResultOptions extends zbuk implements zbvy {
    private static final ResultOptions DEFAULT_INSTANCE;
    private int bitField0;
    private int threshold;
    private ResultConfig config;

    static {
        ResultOptions resultOptions = new ResultOptions();
        DEFAULT_INSTANCE = resultOptions;
        zbuk.zbD(ResultOptions.class, resultOptions);
    }

    public static ResultOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        // The null cast to ReservedStubTwo selects the MessageBuilder constructor
                        // used for this message.
                        return new MessageBuilder((ReservedStubTwo) null);
                    }
                    if (op != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ResultOptions();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", "", LevelValidator.INSTANCE, ""});
        }
        return (byte) 1;
    }
}
