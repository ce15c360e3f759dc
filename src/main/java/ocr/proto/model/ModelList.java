/*
 * Wraps one list field, models, which is described to zbA alongside ModelDescriptor.class. zbb
 * follows the same request dispatch as the other messages here and always answers request 1 with
 * byte 1.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbut;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class ModelList extends zbuk implements zbvy {
    private static final ModelList DEFAULT_INSTANCE;
    /**
     * Every new ModelList, including the default instance, takes its list from zbuk.zby() at
     * construction, and this class never sets models to null.
     */
    private zbut models = zbuk.zby();

    static {
        ModelList modelList = new ModelList();
        DEFAULT_INSTANCE = modelList;
        zbuk.zbD(ModelList.class, modelList);
    }

    public static ModelList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        // The builder is a ProtoBuilder made with the int 26 and null. This
                        // selects a different constructor overload from the ones ImageSettings and
                        // PipelineOptions use.
                        return new ProtoBuilder(26, null);
                    }
                    if (op != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ModelList();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", ModelDescriptor.class});
        }
        return (byte) 1;
    }
}
