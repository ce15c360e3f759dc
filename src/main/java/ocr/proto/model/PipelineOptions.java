/*
 * Groups seven message fields (detector, recognizer, layout, language, filter, postProcess and
 * fallback) plus an enabled flag, with bitField0 for set bits. The static block builds the single
 * default instance and registers it through zbuk.zbD, and getDefaultInstance returns that shared
 * object. zbb uses i - 1 to choose between byte 1, a zbA field table, a new PipelineOptions, a
 * ProtoBuilder, the default instance and null.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class PipelineOptions extends zbuk implements zbvy {
    private static final PipelineOptions DEFAULT_INSTANCE;
    private int bitField0;
    private EntryListProto detector;
    private RecognizerProto recognizer;
    private ConfidenceProto layout;
    private LanguageProto language;
    private boolean enabled;
    private AttendanceFragment filter;
    private FlagProto postProcess;
    private ImageHintProto fallback;

    static {
        PipelineOptions pipelineOptions = new PipelineOptions();
        DEFAULT_INSTANCE = pipelineOptions;
        zbuk.zbD(PipelineOptions.class, pipelineOptions);
    }

    public static PipelineOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuk
    public final Object zbb(int i, Object arg0, Object arg1) {
        int op = i - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op == 4) {
                        // This returns a ProtoBuilder, not the PipelineOptionsBuilder class. The
                        // null cast to PipelineOptions picks the constructor overload.
                        return new ProtoBuilder((PipelineOptions) null);
                    }
                    if (op != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new PipelineOptions();
            }
            return zbuk.zbA(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", "", ""});
        }
        return (byte) 1;
    }
}
