/*
 * Builds on the CalendarPrefs default instance and forwards model entries and detector options to
 * static methods of CalendarPrefs.
 */
package ocr.proto.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbue;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvy;

public final class PipelineOptionsBuilder extends zbue implements zbvy {
    public PipelineOptionsBuilder() {
        super(CalendarPrefs.getDefaultInstance());
    }

    public PipelineOptionsBuilder(int i) {
        super(CalendarPrefs.getDefaultInstance());
    }

    /**
     * zbn() runs before the change. The entry's zbk() result is cast to ModelEntryProto and passed
     * to CalendarPrefs.addModel with the zba message.
     */
    public final void addModel(ModelEntry modelEntry) {
        zbn();
        CalendarPrefs.addModel((CalendarPrefs) zba, (ModelEntryProto) modelEntry.zbk());
    }

    /**
     * Takes a builder rather than a message. Its zbk() result is cast to DetectorOptions, and that
     * value is what CalendarPrefs.setOptions receives.
     */
    public final void setOptions(DetectorOptionsBuilder detectorOptionsBuilder) {
        zbn();
        CalendarPrefs.setOptions((CalendarPrefs) zba, (DetectorOptions) detectorOptionsBuilder.zbk());
    }
}
