/*
 * Stores a long timestamp and a labels list, with bitField0 for set bits. The default instance is
 * registered once in the static block. zbb answers request 1 with byte 1 and request 5 with a
 * ProtoBuilder chosen through the ScoreOptions-typed null overload.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ScoreOptions extends zbuk implements zbvy {
    private static final ScoreOptions DEFAULT_INSTANCE;
    private int bitField0;
    /**
     * No initializer sets it, so it is 0 in the default instance.
     */
    private long timestamp;
    /**
     * Each instance starts with the list from zbuk.zby(), so labels holds that value from
     * construction.
     */
    private zbut labels = zbuk.zby();

    static {
        ScoreOptions scoreOptions = new ScoreOptions();
        DEFAULT_INSTANCE = scoreOptions;
        zbuk.zbD(ScoreOptions.class, scoreOptions);
    }

    public static ScoreOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        return new ProtoBuilder((ScoreOptions) null);
                    }
                    if (op != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ScoreOptions();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        }
        return (byte) 1;
    }
}
